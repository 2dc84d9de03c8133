/*
 * Drives the typed voucher number. Each edit enables or disables the submit button. A submit
 * splits the digits, authenticates them and keeps the box in the register session. It then either
 * registers the voucher or asks for its confirmation code. Any failure becomes an Error state with
 * a localized message. All requests are held in one disposable set, which release() and
 * onCleared() empty.
 */
package com.norvino.beneficiary.booking.register.manual

import android.app.Application
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import di.DispatcherProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import registration.RegisterSession
import viewmodel.BaseViewModel

/**
 * The typed voucher number: its 9 digits, or 12 with its confirmation code, as on the box. The
 * number alone is authenticated and leads to its confirmation code; with its code the voucher is
 * registered to the logged-in account at once.
 */
class ManualRegisterViewModel(
    application: Application,
    dispatcherProvider: DispatcherProvider,
    private val session: RegisterSession,
) : BaseViewModel<ManualRegisterState>(application, dispatcherProvider) {

    private val disposables = CompositeDisposable()

    init {
        mutableState.value = ManualRegisterState.Validate
    }

    fun onCodeChanged(code: String) {
        // For example, 123456789 and 123456789012 enable the button, while 1234567890, 12345678a
        // or an empty field do not: all() holds on an empty string, but its length fits neither.
        val isComplete = code.all(Char::isDigit) && (code.length == VOUCHER_LENGTH || code.length == VOUCHER_PLUS_CODE_LENGTH)
        updateState(mutableState, ManualRegisterState.ButtonEnabled(isComplete))
    }

    fun submit(code: String) {
        val number = code.take(VOUCHER_LENGTH)
        // 123456789012 splits into 123456789 and 012; nine digits leave nothing after the number,
        // so the code is null. The input is not checked again here, so a 10-digit entry would give
        // a one-digit code.
        val confirmationCode = code.drop(VOUCHER_LENGTH).takeIf { it.isNotEmpty() }
        updateState(mutableState, ManualRegisterState.Loading)
        // The box is put in the session before any state goes out, so screens that read it from
        // there find it.
        session.authenticate(number, confirmationCode).subscribeBy(
            onSuccess = { voucher ->
                session.product = voucher.product
                val name = voucher.product?.name.orEmpty()
                updateState(mutableState, ManualRegisterState.SessionStarted(number))
                if (confirmationCode != null && session.isLoggedIn) {
                    // A confirmation code without a logged-in account still ends on Feedback.
                    register(number, confirmationCode, name)
                } else {
                    updateState(mutableState, ManualRegisterState.Feedback(name))
                }
            },
            onError = ::showError
        ).addTo(disposables)
    }

    private fun register(number: String, confirmationCode: String, name: String) {
        session.register(number, confirmationCode).subscribeBy(
            onComplete = {
                updateState(mutableState, ManualRegisterState.Registered(number, name))
                updateState(mutableState, ManualRegisterState.Completed)
            },
            onError = ::showError
        ).addTo(disposables)
    }

    private fun showError(error: Throwable) {
        val message = AppErrorFactory.from(error, R.string.error_title_voucher_code).getLocalizedMessage(getApplication())
        updateState(mutableState, ManualRegisterState.Error(message))
    }

    /**
     * Drops the requests under way; back on the screen, the field is checked again.
     */
    fun release() {
        disposables.clear()
        updateState(mutableState, ManualRegisterState.Validate)
    }

    override fun onCleared() {
        // clear() disposes the requests under way and leaves the set usable.
        disposables.clear()
    }

    private companion object {
        const val VOUCHER_LENGTH = 9
        const val VOUCHER_PLUS_CODE_LENGTH = 12
    }
}
