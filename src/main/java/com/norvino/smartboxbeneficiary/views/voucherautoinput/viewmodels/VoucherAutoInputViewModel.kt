/*
 * Turns scanned barcodes into voucher lookups, then reacts to the box that comes back by
 * dispatching store actions and navigating. processBarcode stores the raw value. While
 * barcodeDetected is observed, each distinct non-null value is split into a voucher and a code,
 * logged to analytics and dispatched as a summary lookup or an authentication, unless the user
 * already owns that box. updateState pushes the registered or temporary box into currentBoxLive,
 * and statusChanged runs the status handling only when that box's status changes. Errors VR002 and
 * VR005 stay in currentErrorLive until yesButtonClicked clears them.
 */
package com.norvino.smartboxbeneficiary.views.voucherautoinput.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.vision.barcode.Barcode
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.hasTempBox
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.isNotInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.logBarCodeScanAttempt
import com.norvino.smartboxbeneficiary.extensions.logEnterCodeManuallyAction
import com.norvino.smartboxbeneficiary.extensions.logRetailBoxScanAttempt
import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.registeredBoxOrTemp
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.regex.Pattern

class VoucherAutoInputViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "VoucherAutoInputViewModel"
        const val TOOLBAR_CLICK = 1
        const val HELP_CLICK = 2
        const val MANUAL_CLICK = 3

        /**
         * Placeholder values that splitVoucher returns when there is no usable code or no usable
         * voucher; processVoucherCode compares against them to choose its branch.
         */
        const val INVALID_CODE = "000"
        const val INVALID_VOUCHER = "000000000"
        /**
         * Anchored at the start, so only a run of digits at the very beginning of the barcode is
         * matched.
         */
        const val REGEX = "^(\\d)+"
        const val VOUCHER_LENGTH = 9
    }

    /**
     * Fed only by updateState, with the registered box or else the temporary one.
     */
    private val currentBoxLive = MutableLiveData<Box>()
    /**
     * Holds VR002 or VR005 errors so the REGISTERED branch can hold back the success screen and
     * yesButtonClicked can act on the code.
     */
    internal val currentErrorLive = MutableLiveData<AppError>()
    private val barcodeLive = MutableLiveData<String>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Kept so that a later bindClicks call can drop the previous subscription instead of stacking
     * a second one.
     */
    private var clickDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Keyed on status alone: a box that goes from VALID to VALID with other fields changed does
     * not run the handler again. The map hands back the same box, so its work is all side effects.
     */
    private val statusLiveDate: LiveData<Box> = Transformations.map(currentBoxLive.distinctUntilChanged { box -> box?.status }) { box ->
        Log.v(TAG, "Status ${box?.status} is currentState null?(${currentState == null}) for box $box")
        multipleLet(box, currentState) { it, state ->
            val currentError = currentErrorLive.value
            Log.d(TAG, "BOX STATUS ---> ${it.status}")
            when (it.status) {
                Box.Status.VALID -> {
                    if (state.isLoggedIn) {
                        if (!state.boxes.isLoading) {
                            // Registers the box only outside retail mode and only if its id is not
                            // already among the user's boxes, which avoids registering a
                            // duplicate.
                            if (state.isNotInRetailMode && !state.boxes.boxes.containsKey(it.id)) {
                                mainStore.dispatch(BoxesActions.registerBox(it, 2))
                            }
                        } else if (state.global.error != null && state.global.error?.code == "VR002") {
                            currentErrorLive.postValue(state.global.error)
                        }
                    } else {
                        // A user who is not logged in leaves through the box details screen, and
                        // only outside retail mode; loading ends either way.
                        if (!state.isInRetailMode()) navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsBeforeScreen(2))
                        mainStore.dispatch(GlobalActions.LoadingEnd)
                    }
                }

                Box.Status.LOADED -> {
                    if (!state.isInRetailMode()) navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherConfirmationCodeInputScreen)
                }

                Box.Status.REGISTERED -> {
                    Log.v(TAG, "Box Registered, finishing?${!state.boxes.isLoading && currentError == null}")
                    // The success screen waits until loading is done and no error is pending, so a
                    // failed registration does not also show success.
                    if (!state.boxes.isLoading && currentError == null) {
                        navigationBehaviour.goToScreen(ScreenEvent.GoToSuccessScreen(R.string.new_voucher_registered_success_title, R.string.new_voucher_registered_success_message, "BoxAddedSuccess"))
                        mainStore.dispatch(GlobalActions.LoadingEnd)
                        // The temporary box is dropped only after success has been shown.
                        clearTempBox()
                    }
                }

                Box.Status.FAILED -> mainStore.dispatch(BoxesActions.ClearCurrentBoxFailure)

                else -> Log.v(TAG, "Received a box in state ${it.status}. Doing nothing")
            }

            // Runs after every status branch, so in retail mode any current box leads to its
            // details screen, using an empty id when currentBoxId is null.
            if (state.isInRetailMode() && state.boxes.currentBox != null) {
                navigationBehaviour.goToScreen(
                    ScreenEvent.GoToBoxDetailsScreen(state.boxes.currentBoxId ?: "", state.boxes.currentBox?.productId)
                )
            }
        }
        box
    }

    fun bindClicks(
        toolbarClick: Observable<Unit>,
        helpClick: Observable<Unit>,
        manualScanClick: Observable<Unit>
    ) {
        // Removing it from disposables also disposes it, so repeated bindClicks calls keep one
        // live subscription.
        clickDisposable?.let { disposables.remove(it) }
        // Each source is mapped to its own constant so that one subscriber can tell the three
        // clicks apart.
        clickDisposable = Observable
            .merge(
                toolbarClick.map { TOOLBAR_CLICK },
                helpClick.map { HELP_CLICK },
                manualScanClick.map { MANUAL_CLICK }
            )
            .throttle()
            .subscribe(
                {
                    when (it) {
                        TOOLBAR_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
                        HELP_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputHelpScreen(2))
                        MANUAL_CLICK -> {
                            TrackingManager.logEnterCodeManuallyAction()
                            navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherManualInputScreen)
                        }
                    }
                },
                { Log.v(TAG, "There was an error in the merge of clicks", it) }
            )
            .addTo(disposables)
    }

    fun processBarcode(barcode: Barcode) {
        // Only stores the value; the parsing and dispatching happen in the barcodeDetected map.
        barcodeLive.postValue(barcode.rawValue)
    }

    private fun processVoucherCode(voucherCode: String) {
        // With no current state yet, the scan is ignored.
        currentState?.let { state ->
            val boxCode = splitVoucher(voucherCode)
            Log.d(TAG, "best BARCODE --> $voucherCode\n Pair --> ${boxCode.first};${boxCode.second}")
            // The retail check here reads mainStore.state directly, while the analytics URN comes
            // from the captured state.
            if ((mainStore.state as NorvinoState).authentication.isRetailMode) {
                TrackingManager.logRetailBoxScanAttempt(boxCode.first, state.authentication.retailUrn)
            } else {
                TrackingManager.logBarCodeScanAttempt(boxCode.first)
            }
            when {
                // Reached when the barcode has no leading digits or fewer than nine; it becomes
                // error VR001.
                boxCode.first == INVALID_VOUCHER -> {
                    val error = AppError(AppError.Type.APP, "VR001", R.string.error_title_voucher_code, "")
                    mainStore.dispatch(GlobalActions.SetError(error))
                }

                // Exactly nine digits: the box summary is fetched by voucher alone.
                boxCode.second == INVALID_CODE ->
                    if (!state.boxes.boxes.containsKey(boxCode.first)) {
                        val (successAnalyticsScreen, errorAnalyticsScreen) = getBoxEntryReportActions(state)
                        mainStore.dispatch(
                            BoxesActions.retrieveBoxSummary(
                                boxCode.first,
                                applicationContext,
                                errorAnalyticsScreen,
                                successAnalyticsScreen
                            )
                        )
                    } else processAlreadyOwnedVoucher(state, boxCode)

                else ->
                    if (!state.boxes.boxes.containsKey(boxCode.first)) {
                        // More than nine digits: the voucher and the remaining digits are sent
                        // together for authentication.
                        val (successAnalyticsScreen, errorAnalyticsScreen) = getBoxEntryReportActions(state)
                        mainStore.dispatch(
                            BoxesActions.authenticateBox(
                                boxCode.first, boxCode.second, errorAnalyticsScreen, successAnalyticsScreen, R.string.error_title_voucher_code
                            )
                        )
                    } else processAlreadyOwnedVoucher(state, boxCode)
            }
        }
    }

    private fun processAlreadyOwnedVoucher(state: NorvinoState, boxCode: Pair<String, String>) {
        // A box the user already owns shows error VR005 if it has been redeemed, and otherwise
        // goes to the home page.
        if (state.boxes.boxes[boxCode.first]?.isRedeemed() == true) processAlreadyRedeemedVoucher()
        else goToHomePage()
    }

    private fun processAlreadyRedeemedVoucher() {
        val error = AppError(AppError.Type.APP, "VR005", R.string.error_title_voucher_code)
        mainStore.dispatch(GlobalActions.SetError(error))
        // Posted locally as well as to the store so that yesButtonClicked recognises VR005.
        currentErrorLive.postValue(error)
    }

    /**
     * The order is (success, failure); the destructuring calls in processVoucherCode depend on it.
     */
    private fun getBoxEntryReportActions(state: NorvinoState): Pair<TrackingActions, TrackingActions> = if (state.authentication.isRetailMode)
        Pair(TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS, TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED)
    else Pair(TrackingActions.BARCODE_SCAN_COMPLETED, TrackingActions.BARCODE_SCAN_FAILED)

    // The first nine leading digits are the voucher, any remaining digits are its code
    private fun splitVoucher(barcode: String): Pair<String, String> {
        // For example, "1234567890123" gives ("123456789", "0123"), "123456789" gives
        // ("123456789", INVALID_CODE), and "12345ab" or "ab123456789" gives (INVALID_VOUCHER,
        // INVALID_CODE).
        val matcher = Pattern.compile(REGEX).matcher(barcode)
        val voucherCode = if (matcher.find()) matcher.group(0) else null

        return when {
            voucherCode != null && voucherCode.length > VOUCHER_LENGTH -> Pair(voucherCode.substring(0, VOUCHER_LENGTH), voucherCode.substring(VOUCHER_LENGTH))
            voucherCode != null && voucherCode.length == VOUCHER_LENGTH -> Pair(voucherCode, INVALID_CODE)
            else -> Pair(INVALID_VOUCHER, INVALID_CODE)
        }
    }

    fun yesButtonClicked() {
        // Only VR005 and VR002 clear the error and go home; any other code just resets the
        // barcode.
        when (currentErrorLive.value?.code) {
            "VR005", "VR002" -> {
                currentErrorLive.postValue(null)
                goToHomePage()
            }
        }
        // Resetting to null lets a rescan of the same barcode pass distinctUntilChanged again.
        clearBarcodeDetected()
    }

    private fun goToHomePage() {
        // Loading is started before the home screen is requested.
        mainStore.dispatch(GlobalActions.LoadingStart)
        navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen())
    }

    fun clearBarcodeDetected() {
        barcodeLive.postValue(null)
    }

    override fun updateState(newState: NorvinoState) {
        // The box is posted, so the status handler runs later on the main thread and reads
        // currentState at that time.
        currentBoxLive.postValue(newState.registeredBoxOrTemp)
        super.updateState(newState)
    }

    fun clearTempBox() {
        // Dispatches ClearTempBox only when there is a temporary box to clear.
        if (currentState?.boxes?.hasTempBox() == true) mainStore.dispatch(BoxesActions.ClearTempBox)
    }

    val statusChanged: LiveData<Box>
        get() = statusLiveDate

    val barcodeDetected: LiveData<String>
        get() = barcodeLive.distinctUntilChanged().map {
            it?.let { processVoucherCode(it) }
            it
        }

    fun requestPermissionDenied() {
        // Without camera permission, the user goes straight to manual code entry.
        navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherManualInputScreen)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        /* no-op */
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        /* no-op */
    }

    fun backPressed() {
        // Delegates to the base class navigation.
        goBackOneScreen()
    }
}
