/*
 * Runs a screen where the user types a short numeric confirmation code spread over several input
 * fields. updateState copies the store's registered or temporary box into currentBoxLive, and the
 * two box getters derive view data and status reactions from it. Text-change streams move focus
 * forward; once every field has a value and the joined code is complete, they dispatch box
 * authentication with tracking actions chosen from the source screen and retail mode. Key-up
 * streams move focus back and clear a field. continueValidBox and yesButtonClicked handle
 * registration, the logged-out path and the VR002 error, which currentErrorLive carries between
 * them.
 */
package com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.viewmodels

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.getMainStore
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.registeredBoxOrTemp
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

// ktlint-disable max-line-length

class VoucherConfirmationCodeInputViewModel(application: Application,
                                            typeOfSourceScreen: Int) : BaseNorvinoBehaviourViewModel(application) {
    /**
     * Latest box from updateState; getImageAndCodeBoxInfo and getChangedStatusBoxInfo both derive
     * from it.
     */
    private val currentBoxLive = MutableLiveData<Box>()
    /**
     * Set by continueValidBox for a VR002 error; while non-null it blocks the success navigation
     * for REGISTERED boxes, and yesButtonClicked clears it.
     */
    private val currentErrorLive = MutableLiveData<AppError>()
    /**
     * A value of 1 selects the manual-entry tracking pair in getBoxEntryReportActions; any other
     * value selects the scan pair.
     */
    private val typeOfSourceScreenLive = MutableLiveData<Int>()
    /**
     * Index of the field that should hold focus: starts at 0, rises as valid text arrives, and
     * drops on key-up.
     */
    internal val focusPositionLive = MutableLiveData<Int>()
    /**
     * Index of the field the view should clear, posted on each key-up event.
     */
    internal val clearPositionView = MutableLiveData<Int>()

    companion object {
        const val TAG = "VoucherConfirmationCodeInputViewModel"
        const val HELP_CLICK = 1
        const val TOOLBAR_CLICK = 2
        // The joined code must have exactly this many characters before authentication is
        // dispatched.
        private const val CONFIRMATION_CODE_LENGTH = 3
    }

    /**
     * Nothing is saved or restored; state comes from the constructor argument and the store.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {}
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Kept so a second bindClicks call can drop the earlier subscription instead of handling each
     * click twice.
     */
    private var clickDisposable: Disposable? = null
    private var textChangesDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
        // Runs once per view model instance, before any binding.
        getMainStore().dispatch(GlobalActions.ResetAnimationState)
        typeOfSourceScreenLive.value = typeOfSourceScreen
        focusPositionLive.value = 0
    }

    fun bindClicks(helpClick: Observable<Unit>, toolbarClick: Observable<Unit>) {
        // Removing from the CompositeDisposable also disposes the old subscription.
        clickDisposable?.let { disposables.remove(it) }
        val helpClickObservable = helpClick.map {
            HELP_CLICK
        }

        val toolbarBackPressed = toolbarClick.map {
            TOOLBAR_CLICK
        }

        val mergeObservableMerge = Observable.merge(
                helpClickObservable,
                toolbarBackPressed
        )

        // Merged first, so a single throttle covers both buttons together.
        val disposable = mergeObservableMerge
                .throttle()
                .subscribe({ event ->
                    when (event) {
                        HELP_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputHelpScreen(1))
                        TOOLBAR_CLICK -> {
                            goBackOneScreen()
                        }
                    }
                }, { e -> Log.i(TAG, "There was an error in the merge of helpClick, toolbarClick", e) })
        clickDisposable = disposable.addTo(disposables)
    }

    override fun updateState(newState: NorvinoState) {
        // postValue allows updates from any thread; identical boxes are filtered later by the
        // distinctUntilChanged getters.
        newState.registeredBoxOrTemp.also { currentBoxLive.postValue(it) }
        super.updateState(newState)
    }

    fun bindTextChanges(textChangeObservableList: List<Observable<TextViewAfterTextChangeEvent>>) {
        // Same rebinding rule as clickDisposable, for the text streams.
        textChangesDisposable?.let { disposables.remove(it) }
        val confirmationCodeObservable = textChangeObservableList.mapIndexed { index, observable ->
            observable.doOnNext { event ->
                if (isValid(event.editable())) {
                    val updatedValue = index + 1
                    focusPositionLive.value = updatedValue
                }
            }
        }.let { list ->
            Observable.combineLatest(list) { resultArray ->
                resultArray.asList().map { it as TextViewAfterTextChangeEvent }
            }
        }.compose {
            // Joins the trimmed texts. For example, "1", "2" and "3" give "123", which passes the
            // filter, while "1", "" and "3" give "13", which is dropped.
            it.flatMap { list ->
                Observable.just(list.joinToString(separator = "") { text -> text.editable()?.trim().toString() })
            }
        }
                .filter { validData -> validData.length == CONFIRMATION_CODE_LENGTH }
                .subscribe(
                        {
                            // Nothing is dispatched while the source screen is unset; the pair is
                            // destructured as success then failure, and dispatched as failure then
                            // success.
                            getBoxEntryReportActions()?.let { (actionSuccess, actionFailure) ->
                                getMainStore().dispatch(BoxesActions.authenticateCurrentBox(it,
                                        actionFailure,
                                        actionSuccess,
                                        R.string.error_title_voucher_confirmation_code))
                            }
                        },
                        {
                            // The error ends the stream, so later input triggers no authentication
                            // until bindTextChanges is called again.
                            Log.d(TAG, "There was an error in bindTextChanges for the confirmationCodeObservable")
                        }
                )
        textChangesDisposable = confirmationCodeObservable.addTo(disposables)
    }

    private fun getBoxEntryReportActions(): Pair<TrackingActions, TrackingActions>? =
            typeOfSourceScreenLive.value?.let {
                // Example: in retail mode with source 1 this gives the retail manual-entry pair;
                // outside retail mode with source 2 it gives the barcode-scan pair.
                when {
                    currentState.isInRetailMode() -> {
                        if (it == 1) {
                            TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS to TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED
                        } else {
                            TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS to TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED
                        }
                    }
                    else -> {
                        if (it == 1) {
                            TrackingActions.CODE_ENTRY_COMPLETED to TrackingActions.CODE_ENTRY_FAILED
                        } else {
                            TrackingActions.BARCODE_SCAN_COMPLETED to TrackingActions.BARCODE_SCAN_FAILED
                        }
                    }
                }
            }

    /**
     * "12" is valid; "", null and "1a" are not.
     */
    internal fun isValid(textInput: CharSequence?) = !textInput.isNullOrEmpty() && TextUtils.isDigitsOnly(textInput)

    fun bindKeyEvents(keyUpEvents: List<Observable<KeyEvent>>) {
        // A key-up in field i posts focus and clear for field i - 1, so a key-up in field 0 posts
        // -1.
        keyUpEvents.mapIndexed { index, observable ->
            observable.map {
                focusPositionLive.postValue(index - 1)
                clearPositionView.postValue(index - 1)
            }
        }.forEach { mappedObservable ->
            mappedObservable.subscribe({
                Log.d(TAG, "bindKeyEvents")
            }, {
                Log.d(TAG, "There was an error in bindKeyEvents")
            }).also { disposable ->
                disposable.addTo(disposables)
            }
        }
    }

    /**
     * Emits only when the image or voucher code changes, not on other box updates.
     */
    fun getImageAndCodeBoxInfo(): LiveData<Pair<ItemImage?, String?>> = currentBoxLive.map { Pair(it?.mainImage, it?.voucherCode) }
            .distinctUntilChanged()

    /**
     * Re-runs only when status, voucher code or confirmation code changes, and, as with
     * Transformations.map, only while observed, so the side effects below need an active observer.
     */
    fun getChangedStatusBoxInfo(): LiveData<Box> = Transformations.map(currentBoxLive.distinctUntilChanged { Triple<Box.Status?, String?, String?>(it?.status, it?.voucherCode, it?.voucherConfirmationCode) }) { box ->
                val actualError = currentErrorLive.value
                when (box?.status) {
                    Box.Status.FAILED -> {
                        // A failed box is reset in the store, which lets the user try again.
                        getMainStore().dispatch(BoxesActions.ResetBoxState(box.id))
                    }
                    Box.Status.VALID -> {
                        // Do nothing
                    }
                    Box.Status.REGISTERED -> {
                        // Success navigation is skipped while a VR002 error is stored, so
                        // yesButtonClicked decides where to go instead.
                        if (actualError == null) {
                            navigationBehaviour.goToScreen(ScreenEvent.GoToSuccessScreen(
                                    R.string.new_voucher_registered_success_title,
                                    R.string.new_voucher_registered_success_message, "BoxAddedSuccess"))
                            getMainStore().dispatch(GlobalActions.LoadingEnd)
                            getMainStore().dispatch(BoxesActions.ClearTempBox)
                        }
                    }
                    else -> {
                        // Logs any other status.
                        Log.v(TAG, "getChangedStatusBoxInfo(${box?.status})")
                    }
                }

                box
            }

    fun continueValidBox() {
        if (currentState.isLoggedIn) {

            // Stores the VR002 error instead of registering, so the view can react and
            // yesButtonClicked can act on it.
            if (currentState?.global?.error != null && currentState?.global?.error?.code == "VR002") {
                // Update errorLive field
                currentState?.global?.error?.let {
                    currentErrorLive.postValue(it)
                }
            } else {

                // A confirmation code already on the current box means it was confirmed, so the
                // screen closes; otherwise the temp box and source go to multipleLet, whose block
                // dispatches registerBox.
                currentState?.boxes?.currentBox?.voucherConfirmationCode.also {
                    if (it == null) multipleLet(currentState?.boxes?.tempBox, typeOfSourceScreenLive.value) { box, source ->
                        getMainStore().dispatch(BoxesActions.registerBox(box, source))
                    } else {
                        getMainStore().dispatch(GlobalActions.LoadingEnd)
                        goBackOneScreen()
                    }
                }
            }
        } else {
            // Logged-out users go to box details first; the source defaults to 1 if unset.
            navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsBeforeScreen(typeOfSourceScreenLive.value ?: 1))

            getMainStore().dispatch(GlobalActions.LoadingEnd)
        }
    }

    fun yesButtonClicked() {
        val actualError = currentErrorLive.value
        // Other error codes are ignored here.
        if (actualError?.code == "VR002") {
            // Start loading
            getMainStore().dispatch(GlobalActions.LoadingStart)
            // Proceed to Homepage screen
            navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen())
            // Clearing the error lets a later REGISTERED status reach the success screen again.
            currentErrorLive.postValue(null)
        }
    }

    fun getFocusPosition(): LiveData<Int> = focusPositionLive

    fun getClearPosition(): LiveData<Int> = clearPositionView

    fun backPressed() {
        goBackOneScreen()
    }
}
