/*
 * Names the user actions passed to TrackingManager.logAction. That call hands the constant, the
 * pending parameters and the global properties to every registered component, then clears the
 * parameters even when the action is null. Each constant's string in action is written by hand
 * rather than derived from its name, so renaming a constant keeps the sent string, while editing a
 * string changes what components receive.
 */
package com.norvino.smartboxbeneficiary.system.analytics

/**
 * Different possible Tracking Actions.
 */
enum class TrackingActions(val action: String) {
    /**
     * Several strings differ from their constant names: here ACTIVITY_VIEWED carries
     * experience_viewed, and so do EXCHANGE_BOX_REQUESTED, SEARCH_ATTEMPT and
     * FAVOURITES_ACTIVITY_VIEWED.
     */
    ACTIVITY_VIEWED("experience_viewed"),
    ALERT_PRESENTED("alert_presented"),
    APPLICATION_ON_BACKGROUND("application_backgrounded"),
    APPLICATION_OPENED("application_opened"),
    BARCODE_SCAN_ATTEMPT("barcode_scan_attempt"),
    BARCODE_SCAN_COMPLETED("barcode_scan_completed"),
    BARCODE_SCAN_FAILED("barcode_scan_failed"),
    BOX_MAP_EXPERIENCE_TAP("box_map_experience_tap"),
    BOX_MAP_TAP("box_map_tap"),
    BOX_VIEWED("box_viewed"),
    CODE_ENTRY_ATTEMPT("code_entry_attempt"),
    CODE_ENTRY_COMPLETED("code_entry_completed"),
    CODE_ENTRY_FAILED("code_entry_failed"),
    ENTER_CODE_MANUAL_CLICK("enter_code_manually"),
    EXCHANGE_BOX_REQUESTED("exchange_tap"),
    FILTER_CLICKED("filter_clicked"),
    GET_STARTED("get_started"),
    LOCATION_SERVICES_ACCEPTANCE("location_services_acceptance"),
    LOCATION_SERVICES_REJECTION("location_services_rejection"),
    /**
     * LOG_IN_ATTEMPT uses login_ while LOG_IN_CLICKED uses log_in_, so the two strings do not
     * share a prefix.
     */
    LOG_IN_ATTEMPT("login_attempt"),
    LOG_IN_CLICKED("log_in_click"),
    NEW_ACCOUNT_ATTEMPT("new_account_attempt"),
    PARTNER_CALL_CLICKED("partner_called"),
    REGISTER_BOX_CLICKED("register_box"),
    REGISTERED_BOX_FAIL("registered_box_fail"),
    REGISTERED_BOX_SUCCESS("registered_box_success"),
    /**
     * The RETAIL_ASS_ actions pair an attempt with separate success and failure constants, so each
     * one is logged only once its outcome is known.
     */
    RETAIL_ASS_BOX_SCAN_ATTEMPT("retail_ass_box_scan_attempt"),
    RETAIL_ASS_BOX_SCAN_FAILED("retail_ass_box_scan_failed"),
    RETAIL_ASS_BOX_SCAN_SUCCESS("retail_ass_box_scan_success"),
    RETAIL_ASS_LOG_IN_ATTEMPT("retail_ass_login_attempt"),
    RETAIL_ASS_MANUAL_BOX_ENTRY_ATTEMPT("retail_ass_manual_box_entry_attempt"),
    RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED("retail_ass_manual_box_entry_failed"),
    RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS("retail_ass_manual_box_entry_success"),
    SEARCH_ATTEMPT("search"),
    SELF_REDEEM_ACTIVITY_SELECTION("self_redeem_activity_selection"),
    SELF_REDEEM_EXPERIENCE_SELECTION("self_redeem_experience_selection"),
    SELF_REDEEM_CARD_TAP("self_redeem_card_tap"),
    SELF_REDEEM_CONFIRMATION("self_redeem_confirmation"),
    SELF_REDEEM_FAILURE("self_redeem_failure"),
    SELF_REDEEM_PARTNER_SELECTION_MAP("self_redeem_partner_selection_map"),
    SELF_REDEEM_START_FLOW("self_redeem_start_flow"),
    GO_TO_BROWSER_SDK_NOT_SUPPORTED("go_to_browser_sdk_not_supported"),
    OPEN_REVIEWS_LIST("open_reviews_list"),
    SORT_REVIEWS("sort_reviews"),
    REVIEWS_SCROLL("reviews_scroll"),
    /**
     * Any parameters for these booking actions must be added just before logAction, because each
     * logged call clears the parameter map.
     */
    APPLY_ACTIVITY_BOOKING_DATE_FILTER("apply_activity_booking_date_filter"),
    CLEAR_ACTIVITY_BOOKING_DATE_FILTER("clear_activity_booking_date_filter"),
    BOOKING_ACTIVITY_CHECK_AVAILABILITY("booking_activity_check_availability"),
    BOOKING_ACTIVITY_CHANGE_DATE("booking_activity_change_date"),
    BOOKING_ACTIVITY_SELECT_DATE("booking_activity_select_date"),
    BOOKING_ACTIVITY_CLEAR_DATE("booking_activity_clear_date"),
    BOOKING_START("booking_start"),
    BOOKING_PERSONAL_DETAILS_SUBMITTED("booking_personal_details_submitted"),
    BOOKING_CONFIRMED("booking_confirmed"),
    BOOKING_COMPLETED("booking_completed"),
    BOOKING_FAILED("booking_failed"),
    BUY_BANNER_SELECTED("buy_banner_selected"),
    UPCOMING_EXPERIENCE_VIEWED("upcoming_experience_viewed"),
    FAVOURITES_ACTIVITY_VIEWED("view_favourite_click"),
    FAVOURITE_ADDED("favourite_added"),
    FAVOURITE_REMOVED("favourite_removed"),
    FAVOURITE_UNDO_CLICK("favourite_undo_click")
}
