package com.norvino.beneficiary.booking.register

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import di.DispatcherProvider
import errors.ApiError
import errors.toApiError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import model.ErrorMessage
import model.Product
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import registration.RegisterSession
import viewmodel.BaseViewModel

/**
 * The view model of a register screen that confirms a voucher with its 3-digit code: the voucher
 * is authenticated with the code and, for a logged-in account, registered to it. The outcome is
 * tracked under the scan status of the register mode, and told to the screen through the
 * callbacks; so is each change of the network.
 */
abstract class BaseVoucherRegisterViewModel<S>(
    application: Application,
    dispatcherProvider: DispatcherProvider,
) : BaseViewModel<S>(application, dispatcherProvider), KoinComponent {

    private val session: RegisterSession by inject()
    private val disposables = CompositeDisposable()
    private val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = onNetwork(true)
        override fun onLost(network: Network) = onNetwork(false)
    }

    init {
        connectivity.registerDefaultNetworkCallback(networkCallback)
    }

    abstract fun scanFailureStatus(isInRetailMode: Boolean): TrackingActions
    abstract fun scanSuccessStatus(isInRetailMode: Boolean): TrackingActions
    abstract fun onError(error: ApiError)
    /** The request is (re)tried: it runs from now on. */
    abstract fun onRetryRequested()
    /** The request ended. */
    abstract fun onDismissRequested()
    abstract fun onNetworkStateChanged(hasConnection: Boolean)
    abstract fun onVoucherAuthenticated(voucherDetails: ErrorMessage, product: Product)
    abstract fun onVoucherRegistered(voucherDetails: ErrorMessage)

    /**
     * Confirms the voucher [rawCode] of [product] with its code [voucherCode].
     */
    fun confirmVoucher(rawCode: String, voucherCode: String, product: Product) {
        val isInRetailMode = mainStore.state.isInRetailMode()
        onRetryRequested()
        session.authenticate(rawCode, voucherCode).subscribeBy(
            onSuccess = { voucher ->
                TrackingManager.logAction(scanSuccessStatus(isInRetailMode))
                if (session.isLoggedIn && !isInRetailMode) {
                    session.register(rawCode, voucherCode).subscribeBy(
                        onComplete = {
                            onDismissRequested()
                            val registered = getApplication<Application>().getString(R.string.new_voucher_registered_success_message)
                            onVoucherRegistered(ErrorMessage(voucher.id, registered))
                        },
                        onError = { onError(it.toApiError()) }
                    ).addTo(disposables)
                } else {
                    onDismissRequested()
                    onVoucherAuthenticated(ErrorMessage(voucher.id, voucher.product?.name.orEmpty()), product)
                }
            },
            onError = { error ->
                TrackingManager.logAction(scanFailureStatus(isInRetailMode))
                onError(error.toApiError())
            }
        ).addTo(disposables)
    }

    private fun onNetwork(hasConnection: Boolean) {
        // The callback comes on a thread of the system's; the screen hears of it on the main one
        launch { onNetworkStateChanged(hasConnection) }
    }

    override fun onCleared() {
        connectivity.unregisterNetworkCallback(networkCallback)
        disposables.clear()
    }
}
