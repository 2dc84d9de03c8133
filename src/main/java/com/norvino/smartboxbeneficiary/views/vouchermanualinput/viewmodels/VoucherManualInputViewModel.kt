/*
 * Drives the screen where a user types a voucher serial, with or without its confirmation code,
 * and sends it to the store to look up, authenticate or register a box. The view hands its text,
 * focus and click streams to bindClicks, which keeps the latest input and readiness flag in
 * inputLive; Continue splits that input and dispatches a BoxesActions request or raises an error.
 * Store updates come back through updateState into currentBoxLive, and statusLiveDate turns each
 * new box status into navigation, registration or error handling. currentErrorLive carries the
 * errors that yesButtonClicked later dismisses.
 */
package com.norvino.smartboxbeneficiary.views.vouchermanualinput.viewmodels

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.registeredBoxOrTemp
import com.norvino.smartboxbeneficiary.extensions.hasTempBox
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.isNotInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.logCodeEntryAttemptAction
import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

open class VoucherManualInputViewModel(application: Application) :
    BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "VoucherManualInputViewModel"
        /**
         * Equals VOUCHER_LENGTH plus CODE_LENGTH (9 + 3); splitVoucher and isReady accept only
         * these two input lengths.
         */
        const val VOUCHER_PLUS_CODE_LENGTH = 12
        const val VOUCHER_LENGTH = 9
        const val CODE_LENGTH = 3
        /**
         * Sentinel values compared against by name in processVoucherCode; INVALID_CODE marks input
         * that carried no confirmation code.
         */
        const val INVALID_VOUCHER = "000000000"
        const val INVALID_CODE = "000"

        /**
         * Integer tags that let the three click streams be merged into one stream and told apart
         * again in the subscriber.
         */
        const val CONTINUE_CLICK = 1
        const val HELP_CLICK = 2
        const val TOOLBAR_CLICK = 3
    }

    private val currentBoxLive = MutableLiveData<Box>()
    /**
     * Holds the error the user must acknowledge; yesButtonClicked acts on it only for codes VR005
     * and VR002.
     */
    internal val currentErrorLive = MutableLiveData<AppError>()
    /**
     * Latest trimmed input text paired with whether its length is 9 or 12; the Continue handler
     * reads the text and the enable state reads the flag.
     */
    private val inputLive = MutableLiveData<Pair<String, Boolean>>()
    /**
     * String resource id for the field's hint or error, or null to hide it.
     */
    private val inputErrorMessageLive = MutableLiveData<Int>()

    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Registered with the base disposables so these subscriptions are released with the rest,
     * while bindClicks can still clear just this group.
     */
    private val clickDisposables = CompositeDisposable().also { disposables.add(it) }

    /**
     * Transformations.map runs this block only while something observes getStatusChanged(), so all
     * navigation and dispatching below happens only with an active observer; the status selector
     * keeps repeated store updates with an unchanged status from re-running it.
     */
    private val statusLiveDate = Transformations.map(currentBoxLive.distinctUntilChanged {
        // Reduce by status
        it?.status
    }) { box ->
        multipleLet(box, currentState) { box, state ->
            // We have to make sure we store the current error in a variable before
            // we dispatch the actions that might change it (i.e. dispatching LoadingEnd)
            val currentError = currentErrorLive.value
            Log.d(TAG, "BOX STATUS ---> ${box.status}")
            // Each status leads to at most one step, and the retail check after the when runs for
            // every status.
            when (box.status) {
                Box.Status.LOADED -> {
                    if (!state.isInRetailMode()) {
                        navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherConfirmationCodeInputScreen)
                    }
                }

                Box.Status.VALID -> {
                    if (state.isLoggedIn) {
                        // Registration is dispatched only while no box request is in flight; if
                        // one is, the only handled case is a global error with code VR002, which
                        // is passed to the view through currentErrorLive.
                        if (!state.boxes.isLoading) {
                            // Now register the box if needed
                            if (state.isNotInRetailMode && !state.boxes.boxes.containsKey(box.id)) {
                                mainStore.dispatch(
                                    BoxesActions.registerBox(box, 1)
                                )
                            }
                        } else {
                            // If there was an error
                            if (state.global.error != null) {
                                state.global.error?.code?.let { errorCode ->
                                    if (errorCode == "VR002") {
                                        currentErrorLive.postValue(state.global.error)
                                    }
                                }
                            }
                        }
                    } else {
                        // A user who is not logged in has the box saved as valid but not
                        // registered; outside retail mode they continue to the box details screen,
                        // and loading is ended in both modes.
                        if (!state.isInRetailMode()) {
                            // If this is onboarding flow go through to add box screen
                            navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsBeforeScreen(1))
                        }
                        mainStore.dispatch(GlobalActions.LoadingEnd)
                    }
                }

                Box.Status.REGISTERED -> {
                    // Uses the error captured before any dispatch in this block, so a pending
                    // VR002 or VR005 error blocks the success screen.
                    if (!state.boxes.isLoading && currentError == null) {
                        navigationBehaviour.goToScreen(
                            ScreenEvent.GoToSuccessScreen(
                                title = R.string.new_voucher_registered_success_title,
                                message = R.string.new_voucher_registered_success_message,
                                screenName = "BoxAddedSuccess"
                            )
                        )
                        // Let the loading finish!
                        mainStore.dispatch(GlobalActions.LoadingEnd)
                        // Runs after LoadingEnd, so the temporary box is removed only once the
                        // registered box has been shown as a success.
                        clearTempBox()
                    }
                }

                // A failed lookup or authentication only clears the failure from the store; any
                // message comes from the error set by the failing action.
                Box.Status.FAILED -> mainStore.dispatch(BoxesActions.ClearCurrentBoxFailure)

                else -> Log.v(TAG, "Received a box in state ${box.status}. Doing nothing")
            }

            // In retail mode, any current box in the store sends the user to its details, using an
            // empty id when currentBoxId is null.
            if (state.isInRetailMode() && state.boxes.getCurrentBox() != null) {
                navigationBehaviour.goToScreen(
                    ScreenEvent.GoToBoxDetailsScreen(
                        state.boxes.currentBoxId ?: "",
                        state.boxes.getCurrentBox()?.productId
                    )
                )
            }
        }

        // The box passes through unchanged, so observers see every distinct status after the side
        // effects above have run.
        box
    }

    /**
     * Every store update pushes the registered box, or the temporary one, into currentBoxLive
     * before the base class handles the state.
     */
    override fun updateState(newState: NorvinoState) {
        val registeredBoxOrTemp = newState.registeredBoxOrTemp
        Log.d(TAG, "updateState box($registeredBoxOrTemp)")
        currentBoxLive.postValue(registeredBoxOrTemp)

        super.updateState(newState)
    }

    init {
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Call again whenever the view is rebuilt: the clear below drops the previous subscriptions so
     * old view streams stop feeding this model.
     */
    fun bindClicks(
        toolbarClick: Observable<Unit>,
        afterTextChangeEvents: Observable<TextViewAfterTextChangeEvent>,
        focusChanges: Observable<Boolean>,
        continueButtonClick: Observable<Unit>,
        helpButtonClick: Observable<Unit>
    ) {
        clickDisposables.clear()

        // Each edit stores the trimmed text with its ready flag, for example 12 characters gives
        // true and 10 gives false.
        afterTextChangeEvents
            .map { it.editable()?.trim().toString() }
            .subscribe({ voucherCode ->
                inputLive.postValue(voucherCode to voucherCode.length.isReady())
            }, {
                Log.v(TAG, "There was an error in afterTextChangeEvents", it)
            }).addTo(clickDisposables)

        focusChanges
            .subscribe({ isFocused ->
                // Show the hint when the field loses focus while the input isn't a complete code
                val isErrorMessage = inputLive.value?.second ?: false
                // The hint shows only when the field has lost focus and the input length is
                // neither 9 nor 12; focusing the field always hides it.
                inputErrorMessageLive.postValue(if (isFocused || isErrorMessage) null else R.string.register_box_manual_hint)
            }, {
                Log.v(TAG, "There was an error in focusChanges", it)
            }).addTo(clickDisposables)

        // Merging before throttle applies one throttle across all three buttons, so a quick
        // Continue followed by Help counts as one click.
        Observable.merge(
            continueButtonClick.map { CONTINUE_CLICK },
            helpButtonClick.map { HELP_CLICK },
            toolbarClick.map { TOOLBAR_CLICK }
        ).throttle().subscribe({ code ->
            when (code) {
                CONTINUE_CLICK -> {
                    // Uses the last text stored by the text-change stream rather than reading the
                    // field.
                    processVoucherCode(inputLive.value?.first ?: "")
                }
                HELP_CLICK -> {
                    navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputHelpScreen(1))
                }
                TOOLBAR_CLICK -> {
                    backPressed()
                }
                else -> Log.v(TAG, "Received an unknown code in merge of clicks -> $code")
            }
        }, {
            Log.v(TAG, "There was an error in continueButtonClick", it)
        }).addTo(clickDisposables)
    }

    /**
     * With camera permission granted the user returns to the previous screen; without it they go
     * to the retail homepage or to the voucher input onboarding screen, depending on the mode.
     */
    fun backPressed() {
        if (ContextCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            goBackOneScreen()
        } else {
            if (currentState.isInRetailMode()) {
                navigationBehaviour.goToScreen(ScreenEvent.GoToRetailHomepageScreen)
            } else {
                navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputOnboardingScreen(true))
            }
        }
    }

    /**
     * In retail mode the attempt is logged only when a retailUrn is present; otherwise nothing is
     * logged.
     */
    open fun reportContinueClicked(voucherCode: String) {
        if (currentState.isInRetailMode())
            currentState?.authentication?.retailUrn?.let { retailUrn ->
                TrackingManager.logCodeEntryAttemptAction(voucherCode, retailUrn, TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT)
            }
        else
            TrackingManager.logCodeEntryAttemptAction(voucherCode, action = TrackingActions.CODE_ENTRY_ATTEMPT)
    }

    /**
     * Does nothing when there is no current state; tracking is reported before any validation, so
     * invalid input is still logged as an attempt.
     */
    private fun processVoucherCode(voucherCode: String) {
        currentState?.let { state ->

            // Attempt to split voucherCode, and return a pair with (Voucher, Code)
            val codePair = splitVoucher(voucherCode)
            Log.d(TAG, "best BARCODE --> $voucherCode\n Pair --> ${codePair.first};${codePair.second}")

            reportContinueClicked(voucherCode = voucherCode)

            // An INVALID_VOUCHER serial sets error VR001 in the store and sends no box request.
            if (codePair.first == INVALID_VOUCHER) {
                val error = AppError(
                    type = AppError.Type.APP,
                    code = "VR001",
                    title = R.string.error_title_voucher_code,
                    message = ""
                )

                mainStore.dispatch(GlobalActions.SetError(error))
            } else {
                // A serial without a code asks for a box summary; a serial with a code
                // authenticates the box with both parts. Either way, a serial already in the
                // user's boxes skips the request.
                if (codePair.second == INVALID_CODE) {
                    if (!state.boxes.boxes.containsKey(codePair.first)) {
                        // Add box based on serial number passed
                        getBoxEntryReportActions(state).also { actions ->
                            mainStore.dispatch(
                                BoxesActions.retrieveBoxSummary(
                                    voucherCode = codePair.first,
                                    context = this.applicationContext,
                                    successAction = actions.first,
                                    failAction = actions.second
                                )
                            )

                        }
                    } else {
                        processAlreadyOwnedVoucher(state, codePair)
                    }
                } else {
                    if (!state.boxes.boxes.containsKey(codePair.first)) {
                        // AUTHENTICATE BOX
                        // Add box based on serial number and code passed
                        getBoxEntryReportActions(state).also { actions ->
                            mainStore.dispatch(
                                BoxesActions.authenticateBox(
                                    voucherCode = codePair.first,
                                    voucherConfirmationCode = codePair.second,
                                    successAction = actions.first,
                                    failAction = actions.second,
                                    errorTitle = R.string.error_title_voucher_code
                                )
                            )
                        }
                    } else {
                        processAlreadyOwnedVoucher(state, codePair)
                    }
                }
            }
        }
    }

    /**
     * An owned box that is redeemed raises VR005; an unredeemed one, or a key with no box, sends
     * the user to the homepage.
     */
    private fun processAlreadyOwnedVoucher(state: NorvinoState, code: Pair<String, String>) {
        val box = state.boxes.boxes[code.first]
        if (box != null && box.isRedeemed()) {
            processAlreadyRedeemedVoucher()
        } else {
            goToHomepage()
        }
    }

    /**
     * Sets the error both in the store and in currentErrorLive so the view can ask the user and
     * yesButtonClicked can react to the code.
     */
    private fun processAlreadyRedeemedVoucher() {
        val error = AppError(
            type = AppError.Type.APP,
            code = "VR005",
            title = R.string.error_title_voucher_code
        )
        mainStore.dispatch(GlobalActions.SetError(error))
        currentErrorLive.postValue(error)
    }

    /**
     * Only VR005 and VR002 are dismissed here, by clearing the error and going to the homepage;
     * any other code or no error does nothing.
     */
    fun yesButtonClicked() {
        when (currentErrorLive.value?.code) {
            "VR005",
            "VR002" -> {
                currentErrorLive.postValue(null)
                goToHomepage()
            }
        }
    }

    /**
     * Loading is started before navigating.
     */
    private fun goToHomepage() {
        mainStore.dispatch(GlobalActions.LoadingStart)
        navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen())
    }

    /**
     * Splits the barcode into the box serial number and the code, based on its length.
     * @param barcode String to split.
     * @return A pair with the box sn and the code. A barcode without a code gets INVALID_CODE, and
     * a barcode of any other length is treated as a whole serial number.
     */
    private fun splitVoucher(barcode: String): Pair<String, String> =
        when (barcode.length) {
            // Example: a 9-character input ABCDEFGHI gives (ABCDEFGHI, INVALID_CODE).
            VOUCHER_LENGTH -> {
                barcode.substring(0, VOUCHER_LENGTH) to INVALID_CODE
            }
            // Example: a 12-character input ABCDEFGHIJKL gives (ABCDEFGHI, JKL).
            VOUCHER_PLUS_CODE_LENGTH -> {
                barcode.substring(0, 9) to barcode.substring(VOUCHER_LENGTH, VOUCHER_PLUS_CODE_LENGTH)
            }
            else -> {
                // Any other length, such as 10 characters, is passed whole as the serial with
                // INVALID_CODE.
                barcode to INVALID_CODE
            }
        }

    private fun Int.isReady() : Boolean = this == VOUCHER_LENGTH || this == VOUCHER_PLUS_CODE_LENGTH

    /**
     * Dispatches ClearTempBox only when the boxes state holds a temporary box, so calling it twice
     * is harmless.
     */
    fun clearTempBox() {
        currentState?.boxes?.also { boxes ->
            if (boxes.hasTempBox()) {
                mainStore.dispatch(BoxesActions.ClearTempBox)
            }
        }
    }

    /**
     * Continue is enabled exactly when the stored input length is 9 or 12.
     */
    fun getContinueButtonEnabled(): LiveData<Boolean> = inputLive.map { (_, isEnabled) -> isEnabled }

    fun getErrorMessage(): LiveData<Int> = inputErrorMessageLive

    fun getStatusChanged(): LiveData<Box> = statusLiveDate

    /**
     * Returns a pair with the tracking actions to report based on app's flow.
     */
    private fun getBoxEntryReportActions(state: NorvinoState): Pair<TrackingActions, TrackingActions> {
        // Selects the flow from authentication.isRetailMode, whereas the other branches in this
        // class use isInRetailMode().
        return if (state.authentication.isRetailMode) {
            Pair(
                TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS,
                TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED
            )
        } else {
            Pair(
                TrackingActions.CODE_ENTRY_COMPLETED,
                TrackingActions.CODE_ENTRY_FAILED
            )
        }
    }

    /**
     * No state is saved, so the input and error LiveData are filled again only by new view events
     * and store updates.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // Nothing to do
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // Nothing to do
    }

}
