/*
 * Turns app interactions into analytics records. Each public log function builds a map of
 * TrackingParameters, mostly filled through getValueOrNA so null or blank inputs become "N/A".
 * Most maps then go through addExtraEvents, which stamps the category, action, label and trigger
 * keys, and then to submitAction or submitEvent. Those two helpers first forward every entry to
 * TrackingManager.addParameter and only then call TrackingManager.logAction or logEvent, so the
 * parameters are already added when the record is logged. A few dispatcher functions take a
 * TrackingActions value and route it to a private per-outcome builder, ignoring values they do not
 * list.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.models.getApiParam
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.analytics.ScreenNames
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingEvents
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingParameters
import com.norvino.smartboxbeneficiary.system.analytics.models.ReviewsSource
import com.norvino.smartboxbeneficiary.system.analytics.models.toCode
import com.norvino.smartboxbeneficiary.system.utilities.Log
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * Records an experience view. A null or blank product or activity id is sent as "N/A" rather than
 * left out, so both keys are present on every call.
 */
fun TrackingManager.logActivityViewedAction(productId: String?, activityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to activityId.getValueOrNA()
    )

    // Only category and trigger are given, so addExtraEvents also uses "Experience Viewed" as the
    // action and the label.
    submitAction(TrackingActions.ACTIVITY_VIEWED, parameters.addExtraEvents(
        eventCategory = "Experience Viewed",
        eventTrigger = "experience_viewed",
    ))
}

/**
 * clickedButton is non-nullable but still goes through getValueOrNA, so an empty or whitespace
 * label is recorded as "N/A". Title and message default to null and then read "N/A" as well.
 */
fun TrackingManager.logAlertPresentedAction(
    title: String? = null,
    message: String? = null,
    clickedButton: String
){
    val parameters = mutableMapOf(
        TrackingParameters.TITLE to title.getValueOrNA(),
        TrackingParameters.MESSAGE to message.getValueOrNA(),
        TrackingParameters.ACTION to clickedButton.getValueOrNA()
    )

    submitAction(TrackingActions.ALERT_PRESENTED, parameters.addExtraEvents(
        eventCategory = "Alert Presented",
        eventTrigger = "alert_presented",
    ))
}

/**
 * Sends an action with no call-specific keys: the map starts empty and ends up holding only the
 * four EVENT_* entries that addExtraEvents writes.
 */
fun TrackingManager.logGoToBrowserSDKNotSupported(){
    submitAction(TrackingActions.GO_TO_BROWSER_SDK_NOT_SUPPORTED,
        parameters = mutableMapOf<TrackingParameters, String>().addExtraEvents(
            eventCategory = "Deprecated SDK",
            eventTrigger = "deprecated_sdk",
        ))
}

/**
 * Unlike most functions here, action and label are passed explicitly, so they differ from the
 * category. Category is "App Events"; action and label are "Application Backgrounded".
 */
fun TrackingManager.logApplicationOnBackgroundAction(){
    submitAction(TrackingActions.APPLICATION_ON_BACKGROUND,
        parameters = mutableMapOf<TrackingParameters, String>().addExtraEvents(
            eventCategory = "App Events",
            eventAction = "Application Backgrounded",
            eventLabel = "Application Backgrounded",
            eventTrigger = "application_backgrounded"
        ))
}

/**
 * Same shape as the background record. The shared category "App Events" groups the lifecycle
 * records, while the action, label and trigger name the specific step.
 */
fun TrackingManager.logApplicationOpenedAction(){
    submitAction(TrackingActions.APPLICATION_OPENED,
        parameters = mutableMapOf<TrackingParameters, String>().addExtraEvents(
            eventCategory = "App Events",
            eventAction = "Application Opened",
            eventLabel = "Application Opened",
            eventTrigger = "application_opened"
        ))
}

/**
 * Dispatcher for the outcome of a box authentication. The action argument decides which private
 * builder runs and which optional arguments it reads. Any TrackingActions value not listed falls
 * into the empty else branch, so nothing is logged and no parameters are added. Example:
 * CODE_ENTRY_FAILED with message null logs PRODUCT_BOX_CODE_FAILED_REASON = "Reason: N/A" together
 * with the voucher code.
 */
fun TrackingManager.logAuthenticateBoxAction(
    productId: String? = null,
    voucherCode: String,
    message: String? = null,
    urn: String? = null,
    action: TrackingActions
){
    when(action){
        TrackingActions.BARCODE_SCAN_COMPLETED -> {
            // The builder takes (boxCode, boxId), so the voucher code goes first and productId
            // second, the reverse of this function's own parameter order.
            logBarCodeScanCompleted(voucherCode, productId)
        }
        TrackingActions.BARCODE_SCAN_FAILED -> {
            logBarCodeScanFailed(voucherCode, message)
        }
        TrackingActions.CODE_ENTRY_COMPLETED -> {
            logCodeEntryCompleted(voucherCode, productId)
        }
        TrackingActions.CODE_ENTRY_FAILED -> {
            logCodeEntryFailed(voucherCode, message)
        }
        TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED -> {
            // Only message and urn are forwarded. voucherCode and productId are not recorded for
            // this outcome.
            logRetailAssBoxScanFailed(message, urn)
        }
        TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS -> {
            logRetailAssBoxScanSuccess(voucherCode, productId, urn)
        }
        TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED -> {
            // The manual-entry failure builder takes urn first and the error second, the reverse
            // of the box-scan failure builder above. Keep both call sites in step when editing
            // either signature.
            logRetailAssManualBoxEntryFailed(urn, message)
        }
        TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS -> {
            logRetailAssManualBoxEntrySuccess(voucherCode, productId, urn)
        }
        else -> {}
    }
}

/**
 * voucherCode is stored as-is, not through getValueOrNA, so a blank code is sent unchanged rather
 * than as "N/A". The trigger reuses the action constant's own action string instead of a literal.
 */
fun TrackingManager.logBarCodeScanAttempt(voucherCode: String){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to voucherCode
    )

    submitAction(TrackingActions.BARCODE_SCAN_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Barcode Scan Attempt",
        eventTrigger = TrackingActions.BARCODE_SCAN_ATTEMPT.action,
    ))
}

/**
 * Private builder reached only from logAuthenticateBoxAction. It has no TrackingManager receiver
 * and calls the top-level submitAction directly.
 */
private fun logBarCodeScanCompleted(boxCode: String, boxId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
        TrackingParameters.PRODUCT_BOX_ID to boxId.getValueOrNA()
    )

    submitAction(TrackingActions.BARCODE_SCAN_COMPLETED, parameters.addExtraEvents(
        eventCategory = "Barcode Scan Completed",
        eventTrigger = TrackingActions.BARCODE_SCAN_COMPLETED.action,
    ))
}

private fun logBarCodeScanFailed(boxCode: String, error: String?){
    // The N/A substitution runs before the "Reason: " prefix is added, so this value is never
    // plain "N/A": a null error yields "Reason: N/A".
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE_FAILED_REASON to "Reason: ${error.getValueOrNA()}",
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
    )

    submitAction(TrackingActions.BARCODE_SCAN_FAILED, parameters.addExtraEvents(
        eventCategory = "Barcode Scan Failed",
        eventTrigger = TrackingActions.BARCODE_SCAN_FAILED.action,
    ))
}

/**
 * Private builder reached only from logCodeEntryAttemptAction when that function receives
 * CODE_ENTRY_ATTEMPT.
 */
private fun logCodeEntryAttempt(boxCode: String){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode
    )

    submitAction(TrackingActions.CODE_ENTRY_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Code Entry Attempt",
        eventTrigger = TrackingActions.CODE_ENTRY_ATTEMPT.action,
    ))
}

/**
 * Uses the same two keys as the barcode completion builder. The two records are told apart only by
 * their action, category and trigger.
 */
private fun logCodeEntryCompleted(boxCode: String, boxId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
        TrackingParameters.PRODUCT_BOX_ID to boxId.getValueOrNA()
    )

    submitAction(TrackingActions.CODE_ENTRY_COMPLETED, parameters.addExtraEvents(
        eventCategory = "Code Entry Completed",
        eventTrigger = TrackingActions.CODE_ENTRY_COMPLETED.action,
    ))
}

/**
 * Mirrors logBarCodeScanFailed key for key, including the "Reason: " prefix. Only the action,
 * category and trigger differ.
 */
private fun logCodeEntryFailed(boxCode: String, error: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE_FAILED_REASON to "Reason: ${error.getValueOrNA()}",
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
    )

    submitAction(TrackingActions.CODE_ENTRY_FAILED, parameters.addExtraEvents(
        eventCategory = "Code Entry Failed",
        eventTrigger = TrackingActions.CODE_ENTRY_FAILED.action,
    ))
}

/**
 * Public entry point for a retail-assistant scan attempt. A null urn is sent as "N/A", while the
 * voucher code is sent without substitution.
 */
fun TrackingManager.logRetailBoxScanAttempt(voucherCode: String, retailUrn: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to voucherCode,
        TrackingParameters.RETAIL_ASSISTANT_URN to retailUrn.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_BOX_SCAN_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Barcode Scan Attempt",
        eventTrigger = TrackingActions.RETAIL_ASS_BOX_SCAN_ATTEMPT.action,
    ))
}

private fun logRetailAssBoxScanFailed(error: String?, retailAssistantUrn: String?){
    // This builder carries no box code. It also puts the urn under RETAIL_ASS_BOX_SCAN_FAILED_URN
    // instead of the RETAIL_ASSISTANT_URN key that the other retail builders use.
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE_FAILED_REASON to "Reason: ${error.getValueOrNA()}",
        TrackingParameters.RETAIL_ASS_BOX_SCAN_FAILED_URN to retailAssistantUrn.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Barcode Scan Failed",
        eventTrigger = TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED.action,
    ))
}

/**
 * Parameter order is (boxCode, boxId, urn), which matches both dispatcher calls passing
 * voucherCode, productId and urn in that order.
 */
private fun logRetailAssBoxScanSuccess(boxCode: String, boxId: String?, retailAssistantUrn: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
        TrackingParameters.RETAIL_ASSISTANT_URN to retailAssistantUrn.getValueOrNA(),
        TrackingParameters.PRODUCT_BOX_ID to boxId.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Barcode Scan Completed",
        eventTrigger = TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS.action,
    ))
}

/**
 * urn is non-nullable here, so getValueOrNA only replaces a blank value.
 */
fun TrackingManager.logRetailLoginAttempt(urn: String){
    val parameters = mutableMapOf(
        TrackingParameters.RETAIL_ASSISTANT_URN to urn.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_LOG_IN_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Login Attempt",
        eventTrigger = TrackingActions.RETAIL_ASS_LOG_IN_ATTEMPT.action,
    ))
}

/**
 * Login completion goes through submitEvent with a TrackingEvents value instead of an action. It
 * takes its trigger from that event's event string.
 */
fun TrackingManager.logRetailLoginComplete(urn: String){
    val parameters = mutableMapOf(
        TrackingParameters.RETAIL_ASSISTANT_URN to urn.getValueOrNA()
    )

    submitEvent(TrackingEvents.RETAIL_ASS_LOG_IN_COMPLETE, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Login Complete",
        eventTrigger = TrackingEvents.RETAIL_ASS_LOG_IN_COMPLETE.event,
    ))
}

fun TrackingManager.logRetailLoginFailed(
    urn: String,
    message: String? = null
){
    // The failure message is stored under PRODUCT_BOX_CODE_FAILED_REASON, the same key the
    // box-code failures use, with the same "Reason: " prefix. A null message therefore yields
    // "Reason: N/A".
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE_FAILED_REASON to "Reason: ${message.getValueOrNA()}",
        TrackingParameters.RETAIL_ASSISTANT_URN to urn.getValueOrNA()
    )

    submitEvent(TrackingEvents.RETAIL_ASS_LOG_IN_FAILED, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Login Failed",
        eventTrigger = TrackingEvents.RETAIL_ASS_LOG_IN_FAILED.event,
    ))
}

/**
 * Reached from logCodeEntryAttemptAction for RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT. The urn there
 * defaults to null and is then recorded as "N/A".
 */
private fun logRetailAssManualBoxEntryAttempt(boxCode: String, retailAssistantUrn: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
        TrackingParameters.RETAIL_ASSISTANT_URN to retailAssistantUrn.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Manual Code Entry Attempt",
        eventTrigger = TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT.action,
    ))
}

/**
 * error defaults to null, although both dispatcher call sites pass message explicitly, which may
 * itself be null.
 */
private fun logRetailAssManualBoxEntryFailed(retailAssistantUrn: String?, error: String? = null){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE_FAILED_REASON to "Reason: ${error.getValueOrNA()}",
        TrackingParameters.RETAIL_ASSISTANT_URN to retailAssistantUrn.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Manual Code Entry Failed",
        eventTrigger = TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED.action,
    ))
}

/**
 * Same key set as logRetailAssBoxScanSuccess, with a different action, category and trigger.
 */
private fun logRetailAssManualBoxEntrySuccess(boxCode: String, boxId: String?, retailAssistantUrn: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_CODE to boxCode,
        TrackingParameters.RETAIL_ASSISTANT_URN to retailAssistantUrn.getValueOrNA(),
        TrackingParameters.PRODUCT_BOX_ID to boxId.getValueOrNA()
    )

    submitAction(TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS, parameters.addExtraEvents(
        eventCategory = "Retail Asst. Manual Code Entry Completed",
        eventTrigger = TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS.action,
    ))
}

/**
 * Chooses between the plain and the retail manual-entry attempt builders. Any other action is
 * ignored without logging, and urn is read only by the retail branch.
 */
fun TrackingManager.logCodeEntryAttemptAction(voucherCode: String, urn: String? = null, action: TrackingActions){
    when(action){
        TrackingActions.CODE_ENTRY_ATTEMPT -> {
            logCodeEntryAttempt(voucherCode)
        }
        TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT -> {
            logRetailAssManualBoxEntryAttempt(voucherCode, urn)
        }
        else -> {}
    }
}

/**
 * Sends the same two keys as logActivityViewedAction, but under the box-map action and trigger.
 */
fun TrackingManager.logBoxMapExperienceTapAction(productId: String?, currentActivityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to currentActivityId.getValueOrNA()
    )

    submitAction(TrackingActions.BOX_MAP_EXPERIENCE_TAP, parameters.addExtraEvents(
        eventCategory = "Box Map Tap",
        eventTrigger = "box_map_tap",
    ))
}

/**
 * Calls submitAction without a map, so parameters stays null. addParameters is skipped and no
 * EVENT_* keys are set for this action.
 */
fun TrackingManager.logBoxMapTapAction(){
    submitAction(TrackingActions.BOX_MAP_TAP)
}

/**
 * Sends a single box id, which becomes "N/A" when null or blank.
 */
fun TrackingManager.logBoxViewedAction(productId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA()
    )

    submitAction(TrackingActions.BOX_VIEWED, parameters.addExtraEvents(
        eventCategory = "Box Viewed",
        eventTrigger = "box_viewed",
    ))
}

/**
 * An empty map is still passed so that addExtraEvents can add the EVENT_* keys. Passing no map
 * would skip them, as logBoxMapTapAction does.
 */
fun TrackingManager.logEnterCodeManuallyAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.ENTER_CODE_MANUAL_CLICK, parameters.addExtraEvents(
        eventCategory = "Enter Code Manually",
        eventTrigger = "enter_code_manually",
    ))
}

/**
 * The exchange request is recorded with category and trigger "Exchange Tap" and "exchange_tap",
 * not wording based on the action name.
 */
fun TrackingManager.logExchangeBoxRequestedAction(productId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA()
    )

    submitAction(TrackingActions.EXCHANGE_BOX_REQUESTED, parameters.addExtraEvents(
        eventCategory = "Exchange Tap",
        eventTrigger = "exchange_tap",
    ))
}

fun TrackingManager.logFilterClickedAction(filterOption: String?){
    // FILTER_CLICKED always carries the fixed string "filter_button". Only FILTER_OPTION varies
    // between calls.
    val parameters = mutableMapOf(
        TrackingParameters.FILTER_CLICKED to "filter_button",
        TrackingParameters.FILTER_OPTION to filterOption.getValueOrNA()
    )

    submitAction(TrackingActions.FILTER_CLICKED, parameters.addExtraEvents(
        eventCategory = "Filter Clicked",
        eventTrigger = "filter_clicked",
    ))
}

/**
 * language and country are non-nullable, so a blank value is the only case turned into "N/A".
 */
fun TrackingManager.logGetStartedAction(language: String, country: String){
    val parameters = mutableMapOf(
        TrackingParameters.GET_STARTED_LANGUAGE to language.getValueOrNA(),
        TrackingParameters.GET_STARTED_COUNTRY to country.getValueOrNA()
    )

    submitAction(TrackingActions.GET_STARTED, parameters.addExtraEvents(
        eventCategory = "Get Started",
        eventTrigger = "get_started",
    ))
}

/**
 * The acceptance and rejection records share an empty call-specific map and differ only in action,
 * category and trigger.
 */
fun TrackingManager.logLocationServicesAcceptanceAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.LOCATION_SERVICES_ACCEPTANCE, parameters.addExtraEvents(
        eventCategory = "Location Services Acceptance",
        eventTrigger = "location_services_acceptance",
    ))
}

fun TrackingManager.logLocationServicesRejectionAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.LOCATION_SERVICES_REJECTION, parameters.addExtraEvents(
        eventCategory = "Location Services Rejection",
        eventTrigger = "location_services_rejection",
    ))
}

/**
 * "Login Attempt" and "Log In Click" below are separate records with separate actions and
 * triggers.
 */
fun TrackingManager.logLoginAttemptAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.LOG_IN_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Login Attempt",
        eventTrigger = "login_attempt",
    ))
}

fun TrackingManager.logLoginClickedAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.LOG_IN_CLICKED, parameters.addExtraEvents(
        eventCategory = "Log In Click",
        eventTrigger = "log_in_click",
    ))
}

fun TrackingManager.logNewAccountAttemptAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.NEW_ACCOUNT_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "New Account Attempt",
        eventTrigger = "new_account_attempt",
    ))
}

/**
 * Takes two box-like ids. boxId goes to PARTNER_CALL_BOX_ID and productId to PRODUCT_BOX_ID, and
 * both are Strings, so swapped arguments would not be caught at compile time.
 */
fun TrackingManager.logPartnerCallClick(boxId: String?, partnerId: String?, productId: String?, activityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PARTNER_CALL_BOX_ID to boxId.getValueOrNA(),
        TrackingParameters.PARTNER_CALL_PARTNER_ID to partnerId.getValueOrNA(),
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to activityId.getValueOrNA()
    )

    submitAction(TrackingActions.PARTNER_CALL_CLICKED, parameters.addExtraEvents(
        eventCategory = "Partner Called",
        eventTrigger = "partner_called",
    ))
}

fun TrackingManager.logRegisterBoxClickedAction(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitAction(TrackingActions.REGISTER_BOX_CLICKED, parameters.addExtraEvents(
        eventCategory = "Register Box",
        eventTrigger = "register_box",
    ))
}

/**
 * source comes first but defaults to null, so a caller that omits it must name the arguments that
 * follow. A missing source is sent as "N/A".
 */
fun TrackingManager.logRegisterBoxFailAction(
    source: String? = null,
    productId: String?,
    voucherCode: String?
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_BOX_CODE to voucherCode.getValueOrNA(),
        TrackingParameters.SOURCE to source.getValueOrNA()
    )

    submitAction(TrackingActions.REGISTERED_BOX_FAIL, parameters.addExtraEvents(
        eventCategory = "Registered Box Fail",
        eventTrigger = "registered_box_fail",
    ))
}

/**
 * Uses the same keys as the fail variant. The two differ only in action, category and trigger.
 */
fun TrackingManager.logRegisterBoxSuccessAction(
    source: String? = null,
    productId: String?,
    voucherCode: String?
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_BOX_CODE to voucherCode.getValueOrNA(),
        TrackingParameters.SOURCE to source.getValueOrNA()
    )

    submitAction(TrackingActions.REGISTERED_BOX_SUCCESS, parameters.addExtraEvents(
        eventCategory = "Registered Box Success",
        eventTrigger = "registered_box_success",
    ))
}

/**
 * Same routing as logAuthenticateBoxAction, minus the two COMPLETED cases. BARCODE_SCAN_COMPLETED
 * and CODE_ENTRY_COMPLETED fall into else and log nothing here.
 */
fun TrackingManager.logRetrieveBoxSummaryAction(
    productId: String? = null,
    voucherCode: String,
    message: String? = null,
    urn: String? = null,
    action: TrackingActions
){
    when(action){
        TrackingActions.BARCODE_SCAN_FAILED -> {
            logBarCodeScanFailed(voucherCode, message)
        }
        TrackingActions.CODE_ENTRY_FAILED -> {
            logCodeEntryFailed(voucherCode, message)
        }
        TrackingActions.RETAIL_ASS_BOX_SCAN_FAILED -> {
            logRetailAssBoxScanFailed(message, urn)
        }
        TrackingActions.RETAIL_ASS_BOX_SCAN_SUCCESS -> {
            logRetailAssBoxScanSuccess(voucherCode, productId, urn)
        }
        TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED -> {
            logRetailAssManualBoxEntryFailed(urn, message)
        }
        TrackingActions.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS -> {
            logRetailAssManualBoxEntrySuccess(voucherCode, productId, urn)
        }
        else -> {}
    }
}

/**
 * isPredictive is nullable, and only true selects SEARCH_AUTO_COMPLETE. Both false and null add
 * SEARCH_NON_AUTO_COMPLETE, so exactly one of the two keys is added per call.
 */
fun TrackingManager.logSearchAttemptAction(searchQuery: String, isPredictive: Boolean? = false){
    // searchQuery is stored without getValueOrNA, so a blank query is sent unchanged. SEARCH_TYPE
    // is always "experience".
    val parameters = mutableMapOf(
        TrackingParameters.SEARCH_TERM to searchQuery,
        TrackingParameters.SEARCH_TYPE to "experience",
        TrackingParameters.SEARCH_CLICK to ""
    ).apply {
        if (isPredictive == true) this[TrackingParameters.SEARCH_AUTO_COMPLETE] = ""
        else this[TrackingParameters.SEARCH_NON_AUTO_COMPLETE] = ""
    }

    // With no explicit action or label, "Search Search" is also used as the action and the label.
    submitAction(TrackingActions.SEARCH_ATTEMPT, parameters.addExtraEvents(
        eventCategory = "Search Search",
        eventTrigger = "search",
    ))
}

/**
 * Sends partner and experience ids, each replaced by "N/A" when null or blank.
 */
fun TrackingManager.logSelfRedeemActivitySelectionAction(partnerId: String?, activityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PARTNER_ID to partnerId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to activityId.getValueOrNA()
    )

    submitAction(TrackingActions.SELF_REDEEM_ACTIVITY_SELECTION, parameters.addExtraEvents(
        eventCategory = "Self Redeem Activity Selection",
        eventTrigger = "self_redeem_activity_selection",
    ))
}

fun TrackingManager.logSelfRedeemExperienceSelection(experienceId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.EXPERIENCE_ID to experienceId.getValueOrNA()
    )

    submitAction(TrackingActions.SELF_REDEEM_EXPERIENCE_SELECTION, parameters.addExtraEvents(
        eventCategory = "Self Redeem Experience Selection",
        eventTrigger = "self_redeem_experience_selection",
    ))
}

/**
 * The confirmation and failure records below carry the same box and experience keys and differ
 * only in action, category and trigger.
 */
fun TrackingManager.logSelfRedeemConfirmationAction(productId: String?, currentActivityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to currentActivityId.getValueOrNA()
    )

    submitAction(TrackingActions.SELF_REDEEM_CONFIRMATION, parameters.addExtraEvents(
        eventCategory = "Self Redeem Confirmation",
        eventTrigger = "self_redeem_confirmation",
    ))
}

fun TrackingManager.logSelfRedeemFailureAction(productId: String?, currentActivityId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to currentActivityId.getValueOrNA(),
    )

    submitAction(TrackingActions.SELF_REDEEM_FAILURE, parameters.addExtraEvents(
        eventCategory = "Self Redeem Failure",
        eventTrigger = "self_redeem_failure",
    ))
}

/**
 * Records the map-based partner choice with box and partner ids and no experience id.
 */
fun TrackingManager.logSelfRedeemPartnerSelectionMapAction(productId: String?, partnerId: String?){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PARTNER_ID to partnerId.getValueOrNA(),
    )

    submitAction(TrackingActions.SELF_REDEEM_PARTNER_SELECTION_MAP, parameters.addExtraEvents(
        eventCategory = "Self Redeem Partner Selection Map",
        eventTrigger = "self_redeem_partner_selection_map",
    ))
}

/**
 * Expression body. run makes SELF_REDEEM_START_FLOW the receiver, so the bare action below reads
 * that constant's action property and becomes the trigger. The function returns whatever
 * submitAction returns.
 */
fun TrackingManager.logSelfRedeemStartFlowAction(productId: String?) = TrackingActions.SELF_REDEEM_START_FLOW.run{
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
    )

    submitAction(TrackingActions.SELF_REDEEM_START_FLOW, parameters.addExtraEvents(
        eventCategory = "Self Redeem Start Flow",
        eventTrigger = action,
    ))
}

/**
 * Connection state records go through submitEvent with TrackingEvents values, not through
 * submitAction.
 */
fun TrackingManager.logConnectedEvent(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitEvent(TrackingEvents.CONNECTED, parameters.addExtraEvents(
        eventCategory = "Connected",
        eventTrigger = "connected",
    ))
}

fun TrackingManager.logDisconnectedEvent(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitEvent(TrackingEvents.DISCONNECTED, parameters.addExtraEvents(
        eventCategory = "Disconnected",
        eventTrigger = "disconnected",
    ))
}

/**
 * The only function here that passes a map without calling addExtraEvents. The record holds just
 * COUNTRY and LANGUAGE, with no EVENT_* keys, and both values are sent as given without "N/A"
 * substitution.
 */
fun TrackingManager.logLanguageSelectedEvent(country: String, language: String){
    val parameters = mutableMapOf(
        TrackingParameters.COUNTRY to country,
        TrackingParameters.LANGUAGE to language
    )

    submitEvent(TrackingEvents.LANGUAGE_SELECTED, parameters)
}

/**
 * A null or blank reason becomes "N/A". The trigger is taken from the LOG_IN_FAIL event's event
 * string.
 */
fun TrackingManager.logLoginFailEvent(message: String?){
    val parameters = mutableMapOf(
        TrackingParameters.LOGIN_FAILED_REASON to message.getValueOrNA()
    )

    submitEvent(TrackingEvents.LOG_IN_FAIL, parameters.addExtraEvents(
        eventCategory = "Login Failed",
        eventTrigger = TrackingEvents.LOG_IN_FAIL.event,
    ))
}

/**
 * Uses an Elvis fallback instead of getValueOrNA, so null becomes "N/A" but a blank type is sent
 * unchanged.
 */
fun TrackingManager.logPushNotificationSelected(type: String? = null){
    val parameters = mutableMapOf(
        TrackingParameters.NOTIFICATION_TYPE to (type?: "N/A")
    )

    submitEvent(TrackingEvents.NOTIFICATION_SELECTED, parameters.addExtraEvents(
        eventCategory = "Push Notification: Selected",
        eventTrigger = TrackingEvents.NOTIFICATION_SELECTED.event,
    ))
}

fun TrackingManager.logPushNotificationToggleTapSettings(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitEvent(TrackingEvents.NOTIFICATION_TOGGLE_TAP_SETTINGS, parameters.addExtraEvents(
        eventCategory = "Push Notification: Toggle Tap Settings",
        eventTrigger = TrackingEvents.NOTIFICATION_TOGGLE_TAP_SETTINGS.event,
    ))
}

/**
 * Sends the same NOTIFICATION_SELECTED event, category and trigger as logPushNotificationSelected.
 * The two records differ only in carrying NOTIFICATION_STATUS, where true becomes "allowed" and
 * false becomes "denied".
 */
fun TrackingManager.logPushNotificationStatus(status: Boolean){
    val parameters = mutableMapOf(
        TrackingParameters.NOTIFICATION_STATUS to if (status) "allowed" else "denied"
    )

    submitEvent(TrackingEvents.NOTIFICATION_SELECTED, parameters.addExtraEvents(
        eventCategory = "Push Notification: Selected",
        eventTrigger = TrackingEvents.NOTIFICATION_SELECTED.event,
    ))
}

/**
 * Login and logout completions use literal triggers rather than the event constants' strings.
 */
fun TrackingManager.logLoginSuccessfulEvent(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitEvent(TrackingEvents.LOG_IN_SUCCESSFUL, parameters.addExtraEvents(
        eventCategory = "Login Completed",
        eventTrigger = "login_completed"
    ))
}

fun TrackingManager.logLogoutSuccessfulEvent(){
    val parameters = mutableMapOf<TrackingParameters, String>()

    submitEvent(TrackingEvents.LOG_OUT_SUCCESSFUL, parameters.addExtraEvents(
        eventCategory = "Logout Completed",
        eventTrigger = "logout_completed"
    ))
}

fun TrackingManager.logNewAccountFailedEvent(message: String?){
    val parameters = mutableMapOf(
        TrackingParameters.NEW_ACCOUNT_FAILED_REASON to message.getValueOrNA()
    )

    submitEvent(TrackingEvents.NEW_ACCOUNT_FAIL, parameters.addExtraEvents(
        eventCategory = "New Account Failed",
        eventTrigger = "new_account_failed"
    ))
}

/**
 * The email argument is stored under NEW_ACCOUNT_SUCCESS_USER_ID, and null or blank is sent as
 * "N/A".
 */
fun TrackingManager.logNewAccountSuccessEvent(email: String?){
    val parameters = mutableMapOf(
        TrackingParameters.NEW_ACCOUNT_SUCCESS_USER_ID to email.getValueOrNA()
    )

    submitEvent(TrackingEvents.NEW_ACCOUNT_SUCCESS, parameters.addExtraEvents(
        eventCategory = "New Account Completed",
        eventTrigger = "new_account_completed"
    ))
}

/**
 * source is first converted with toCode, and that result goes through getValueOrNA, so a blank
 * code is sent as "N/A". The activity id is non-nullable, so only a blank one is replaced.
 */
fun TrackingManager.logOpenReviewsList(
    productId: String?,
    activityId: String,
    source: ReviewsSource
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.REVIEWS_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.REVIEWS_SOURCE to source.toCode().getValueOrNA(),
    )

    submitAction(TrackingActions.OPEN_REVIEWS_LIST, parameters.addExtraEvents(
        eventCategory = "Open Reviews list",
        eventTrigger = TrackingActions.OPEN_REVIEWS_LIST.action,
    ))
}

fun TrackingManager.logChangeReviewsSort(
    productId: String?,
    activityId: String,
    sortType: ReviewSortType,
){
    // sortType is converted with getApiParam before the N/A substitution, so the record holds the
    // API form of the sort, not the enum name.
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.REVIEWS_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.REVIEWS_LIST_SORT_TYPE to sortType.getApiParam().getValueOrNA(),
    )

    submitAction(TrackingActions.SORT_REVIEWS, parameters.addExtraEvents(
        eventCategory = "Sort Reviews",
        eventTrigger = TrackingActions.SORT_REVIEWS.action,
    ))
}

/**
 * Reports how far a reviews list was scrolled. The item count is sent as a plain integer string,
 * and the progression, taken as a percentage, is sent as a two-decimal fraction.
 */
fun TrackingManager.logChangedScroll(
    productId: String?,
    activityId: String,
    reviewsTotalOfScrolledItems: Int,
    reviewsListScrolledProgression: Int,
){
    // String.format uses the default locale, which can write a comma as the decimal separator. The
    // replace turns it into a dot, so comma locales produce the same text as dot locales. Example:
    // 75 becomes 0.75f and "0.75", or "0,75" before the replace in a comma locale. 150 gives
    // "1.50". Neither numeric string can be blank, so getValueOrNA leaves them unchanged.
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.REVIEWS_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.REVIEWS_TOTAL_OF_SCROLLED_ITEMS to reviewsTotalOfScrolledItems.toString().getValueOrNA(),
        TrackingParameters.REVIEWS_LIST_SCROLLED_PROGRESSION to reviewsListScrolledProgression
            .toFloat().div(100)
            .let { String.format("%.2f", it) }
            .replace(",", ".")
            .getValueOrNA(),
    )

    submitAction(TrackingActions.REVIEWS_SCROLL, parameters.addExtraEvents(
        eventCategory = "Reviews Scroll",
        eventTrigger = TrackingActions.REVIEWS_SCROLL.action,
    ))
}

/**
 * The arrival date is turned into text by getFormattedLocalDate before it is stored.
 */
fun TrackingManager.logApplyActivityBookingDateFilter(
    productId: String?,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.APPLY_ACTIVITY_BOOKING_DATE_FILTER, parameters.addExtraEvents(
        eventCategory = "Apply Activity Booking Date Filter",
        eventTrigger = TrackingActions.APPLY_ACTIVITY_BOOKING_DATE_FILTER.action,
    ))
}

/**
 * Shared by every date-carrying builder below, so they all send the arrival date as ISO_LOCAL_DATE
 * text (year-month-day with hyphens). The result is never blank, so the getValueOrNA that follows
 * never substitutes.
 */
private fun LocalDate.getFormattedLocalDate(): String = format(DateTimeFormatter.ISO_LOCAL_DATE)

/**
 * Sends only the box id, because clearing the filter leaves no date to report.
 */
fun TrackingManager.logClearActivityBookingDateFilter(
    productId: String?,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
    )

    submitAction(TrackingActions.CLEAR_ACTIVITY_BOOKING_DATE_FILTER, parameters.addExtraEvents(
        eventCategory = "Clear Activity Booking Date Filter",
        eventTrigger = TrackingActions.CLEAR_ACTIVITY_BOOKING_DATE_FILTER.action,
    ))
}

/**
 * Records an availability check with box and activity ids. The activity id is non-nullable, so
 * only a blank one becomes "N/A".
 */
fun TrackingManager.logBookingActivityCheckAvailability(
    productId: String?,
    activityId: String,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_ACTIVITY_CHECK_AVAILABILITY, parameters.addExtraEvents(
        eventCategory = "Booking Activity Check Availability",
        eventTrigger = TrackingActions.BOOKING_ACTIVITY_CHECK_AVAILABILITY.action,
    ))
}

/**
 * Availability is sent as the name of its stayStatus constant, lowercased with the default locale.
 * The select-date, booking start, personal-details, confirmed and completed functions build this
 * same four-key map and differ only in the action they log.
 */
fun TrackingManager.logBookingActivityChangeDate(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_ACTIVITY_CHANGE_DATE, parameters.addExtraEvents(
        eventCategory = "Booking Activity Change Date",
        eventTrigger = TrackingActions.BOOKING_ACTIVITY_CHANGE_DATE.action,
    ))
}

fun TrackingManager.logBookingActivitySelectDate(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_ACTIVITY_SELECT_DATE, parameters.addExtraEvents(
        eventCategory = "Booking Activity Select Date",
        eventTrigger = TrackingActions.BOOKING_ACTIVITY_SELECT_DATE.action,
    ))
}

/**
 * Clearing the date drops the availability and arrival keys, leaving box and activity ids.
 */
fun TrackingManager.logBookingActivityClearDate(
    productId: String?,
    activityId: String,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_ACTIVITY_CLEAR_DATE, parameters.addExtraEvents(
        eventCategory = "Booking Activity Clear Date",
        eventTrigger = TrackingActions.BOOKING_ACTIVITY_CLEAR_DATE.action,
    ))
}

fun TrackingManager.logBookingStart(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_START, parameters.addExtraEvents(
        eventCategory = "Booking Start",
        eventTrigger = TrackingActions.BOOKING_START.action,
    ))
}

fun TrackingManager.logBookingPersonalDetailsSubmitted(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_PERSONAL_DETAILS_SUBMITTED, parameters.addExtraEvents(
        eventCategory = "Booking Personal Details Submitted",
        eventTrigger = TrackingActions.BOOKING_PERSONAL_DETAILS_SUBMITTED.action,
    ))
}

fun TrackingManager.logBookingConfirmed(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_CONFIRMED, parameters.addExtraEvents(
        eventCategory = "Booking Confirmed",
        eventTrigger = TrackingActions.BOOKING_CONFIRMED.action,
    ))
}

fun TrackingManager.logBookingCompleted(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_COMPLETED, parameters.addExtraEvents(
        eventCategory = "Booking Completed",
        eventTrigger = TrackingActions.BOOKING_COMPLETED.action,
    ))
}

/**
 * Adds two keys to the shared four. For the error code, a null code stays null through
 * ?.toString() and then becomes "N/A". The error message gets the same fallback.
 */
fun TrackingManager.logBookingFailed(
    productId: String?,
    activityId: String,
    availability: DateAvailability,
    arrivalDate: LocalDate,
    error: AppError,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.PRODUCT_ACTIVITY_ID to activityId.getValueOrNA(),
        TrackingParameters.PRODUCT_DATE_AVAILABILITY to availability.stayStatus.name.lowercase(Locale.getDefault()).getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
        TrackingParameters.PRODUCT_BOOKING_FAILURE_CODE to error.code?.toString().getValueOrNA(),
        TrackingParameters.PRODUCT_BOOKING_FAILURE_REASON to error.message.getValueOrNA(),
    )

    submitAction(TrackingActions.BOOKING_FAILED, parameters.addExtraEvents(
        eventCategory = "Booking Failed",
        eventTrigger = TrackingActions.BOOKING_FAILED.action,
    ))
}

/**
 * bookingStatus is a caller-supplied string, unlike the stayStatus-derived availability in the
 * booking functions, and goes under PRODUCT_BOOKING_STATUS. The experience id uses EXPERIENCE_ID,
 * not PRODUCT_ACTIVITY_ID.
 */
fun TrackingManager.logUpcomingExperienceViewed(
    productId: String?,
    experienceId: String,
    bookingStatus: String,
    arrivalDate: LocalDate,
){
    val parameters = mutableMapOf(
        TrackingParameters.PRODUCT_BOX_ID to productId.getValueOrNA(),
        TrackingParameters.EXPERIENCE_ID to experienceId.getValueOrNA(),
        TrackingParameters.PRODUCT_BOOKING_STATUS to bookingStatus.getValueOrNA(),
        TrackingParameters.PRODUCT_ARRIVAL_DATE to arrivalDate.getFormattedLocalDate().getValueOrNA(),
    )

    submitAction(TrackingActions.UPCOMING_EXPERIENCE_VIEWED, parameters.addExtraEvents(
        eventCategory = "Upcoming Experience Viewed",
        eventTrigger = TrackingActions.UPCOMING_EXPERIENCE_VIEWED.action,
    ))
}

/**
 * Uses BOX_ID rather than PRODUCT_BOX_ID, and an Elvis fallback, so only null becomes "N/A" while
 * a blank id is sent unchanged.
 */
fun TrackingManager.logFavouritesActivityViewed(boxId: String?, source: String) {
    val parameters = mutableMapOf(TrackingParameters.BOX_ID to (boxId ?: "N/A"))
    // source is mapped through ScreenNames.getScreenDescription, and the result is passed as
    // eventLabel in place of the category default, so these records carry the screen as their
    // label.
    val screenDescription = ScreenNames.getScreenDescription(source)
    submitAction(
        trackingAction = TrackingActions.FAVOURITES_ACTIVITY_VIEWED,
        parameters = parameters.addExtraEvents(
            eventCategory = "View Favourite",
            eventLabel = screenDescription,
            eventTrigger = TrackingActions.FAVOURITES_ACTIVITY_VIEWED.action
        )
    )
}

/**
 * Same shape as logFavouritesActivityViewed, plus PRODUCT_ACTIVITY_ID with the same null-only
 * fallback.
 */
fun TrackingManager.logFavouriteAdded(boxId: String?, activityId: String?, source: String) {
    val parameters = mutableMapOf(
        TrackingParameters.BOX_ID to (boxId ?: "N/A"),
        TrackingParameters.PRODUCT_ACTIVITY_ID to (activityId ?: "N/A")
    )
    val screenDescription = ScreenNames.getScreenDescription(source)
    submitAction(
        trackingAction = TrackingActions.FAVOURITE_ADDED,
        parameters = parameters.addExtraEvents(
            eventCategory = "Favourite Added",
            eventLabel = screenDescription,
            eventTrigger = TrackingActions.FAVOURITE_ADDED.action
        )
    )
}

/**
 * Mirrors logFavouriteAdded key for key. Only the action, category and trigger differ.
 */
fun TrackingManager.logFavouriteRemoved(boxId: String?, activityId: String?, source: String) {
    val parameters = mutableMapOf(
        TrackingParameters.BOX_ID to (boxId ?: "N/A"),
        TrackingParameters.PRODUCT_ACTIVITY_ID to (activityId ?: "N/A")
    )
    val screenDescription = ScreenNames.getScreenDescription(source)
    submitAction(
        trackingAction = TrackingActions.FAVOURITE_REMOVED,
        parameters = parameters.addExtraEvents(
            eventCategory = "Favourite Removed",
            eventLabel = screenDescription,
            eventTrigger = TrackingActions.FAVOURITE_REMOVED.action
        )
    )
}

/**
 * Mirrors the add and remove records, with category "Favourite UNDO" and the undo action's string
 * as trigger.
 */
fun TrackingManager.logFavouriteUndoClick(boxId: String?, activityId: String?, source: String) {
    val parameters = mutableMapOf(
        TrackingParameters.BOX_ID to (boxId ?: "N/A"),
        TrackingParameters.PRODUCT_ACTIVITY_ID to (activityId ?: "N/A")
    )
    val screenDescription = ScreenNames.getScreenDescription(source)
    submitAction(
        trackingAction = TrackingActions.FAVOURITE_UNDO_CLICK,
        parameters = parameters.addExtraEvents(
            eventCategory = "Favourite UNDO",
            eventLabel = screenDescription,
            eventTrigger = TrackingActions.FAVOURITE_UNDO_CLICK.action
        )
    )
}

/**
 * The function name says box, but the action logged is BUY_BANNER_SELECTED, and the trigger is
 * that action's own string.
 */
fun TrackingManager.logBuyBoxSelected() {
    val parameters = mutableMapOf<TrackingParameters, String>()
    submitAction(
        trackingAction = TrackingActions.BUY_BANNER_SELECTED,
        parameters = parameters.addExtraEvents(
            eventCategory = "Buy Banner Selected",
            eventTrigger = TrackingActions.BUY_BANNER_SELECTED.action
        )
    )
}

/**
 * Forwards each entry to TrackingManager.addParameter in the map's iteration order. Maps from
 * mutableMapOf keep insertion order, so call-specific keys go first and the EVENT_* keys last. A
 * null map does nothing.
 */
private fun addParameters(parameters: Map<TrackingParameters, String>? = null){
    parameters?.forEach { (key, value) -> TrackingManager.addParameter(key, value) }
}

/**
 * Used by every action record. Parameters are handed to TrackingManager first and logAction is
 * called after, so they are already added when the action is logged.
 */
private fun submitAction(
    trackingAction: TrackingActions,
    parameters: Map<TrackingParameters, String>? = null
){
    // The null-safe call skips addParameters entirely when no map is given. The map returned by
    // also is not used.
    parameters?.also(::addParameters)

    TrackingManager.logAction(
        action = trackingAction
    )
}

/**
 * Same two-step order as submitAction, ending in logEvent for TrackingEvents values.
 */
private fun submitEvent(
    trackingEvent: TrackingEvents,
    parameters: Map<TrackingParameters, String>? = null
){
    parameters?.also(::addParameters)

    TrackingManager.logEvent(
        event = trackingEvent
    )
}

// Adds the common event parameters; action and label fall back to the category when not given.
private fun MutableMap<TrackingParameters, String>.addExtraEvents(
    eventCategory: String,
    eventAction: String? = null,
    eventLabel: String? = null,
    eventTrigger: String,
) = this.apply {
    // Writes the raw arguments of every call to the debug log. A missing action or label prints as
    // null here, because the fallback is applied only in the assignments below.
    Log.d("TrackingManagerExt", "addExtraEvents eventCategory($eventCategory) eventAction($eventAction) eventLabel($eventLabel) " +
            "eventTrigger($eventTrigger)")

    // These four keys are written after the caller's own entries, so a caller map that already
    // held any of them would have it replaced. apply returns the same map, which lets callers pass
    // the result straight to submitAction or submitEvent.
    this[TrackingParameters.EVENT_CATEGORY] = eventCategory
    this[TrackingParameters.EVENT_ACTION] = eventAction ?: eventCategory
    this[TrackingParameters.EVENT_LABEL] = eventLabel ?: eventCategory
    // The trigger has no fallback and must be supplied. Callers pass either a TrackingActions or
    // TrackingEvents string or a literal.
    this[TrackingParameters.EVENT_TRIGGER] = eventTrigger

}

/**
 * Example: null gives "N/A", "   " gives "N/A", and " abc " stays " abc ". Whitespace around a
 * non-blank value is not trimmed.
 */
private fun String?.getValueOrNA(): String = if (this.isNullOrBlank()) "N/A" else this
