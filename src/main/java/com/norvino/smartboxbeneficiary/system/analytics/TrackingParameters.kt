/*
 * Keys for TrackingManager.addParameter, which stores each value in one shared map under
 * parameterName. The next logAction or logEvent sends that map to every component and then clears
 * it, so a parameter belongs only to the very next logged call. Setting the same constant twice
 * keeps only the last value.
 */
package com.norvino.smartboxbeneficiary.system.analytics

/**
 * Tracking Parameters.
 */

enum class TrackingParameters(
    val parameterName: String
) {
    /**
     * The first group uses short flat key names, and the second, from CODE_ENTRY_ATTEMPT on, uses
     * dotted paths.
     */
    COUNTRY("country"),
    LANGUAGE("language"),
    /**
     * SCAN_ERROR and VOUCHER_CODE send the generic keys reason and code, which differ from their
     * constant names.
     */
    SCAN_ERROR("reason"),
    VOUCHER_CODE("code"),
    BOX_ID("box_id"),
    EXPERIENCE_ID("experience_id"),
    FILTER_OPTION("search_filter"),
    SOURCE("source"),
    TITLE("title"),
    MESSAGE("message"),
    ACTION("action"),
    /**
     * PARTNER_ID sends partnerId, a different key from PARTNER_CALL_PARTNER_ID's
     * partner.call.partner_id, so setting both puts two entries in the map.
     */
    PARTNER_ID("partnerId"),

    CODE_ENTRY_ATTEMPT("beneficiary.code.manual_entry.attempt.code"),
    CODE_ENTRY_COMPLETED_BOX_ID("beneficiary.code.manual_entry.success.box_id"),
    CODE_ENTRY_COMPLETED_VOUCHER_CODE("beneficiary.code.manual_entry.success.code"),
    CODE_ENTRY_FAILED_REASON("beneficiary.code.manual_entry.failure.reason"),
    CODE_ENTRY_FAILED_VOUCHER_CODE("beneficiary.code.manual_entry.failure.code"),
    EVENT_CATEGORY("event.category"),
    EVENT_ACTION("event.action"),
    EVENT_LABEL("event.label"),
    EVENT_TRIGGER("event.trigger_event"),
    PRODUCT_BOX_ID("product.box.id"),
    PRODUCT_BOX_CODE("product.box.code"),
    /**
     * This FILTER_CLICKED is a parameter key, search.filter.applied, distinct from the
     * TrackingActions constant of the same name.
     */
    FILTER_CLICKED("search.filter.applied"),
    PRODUCT_BOX_CODE_FAILED_REASON("product.box.code.failure.reason"),
    LOGIN_COMPLETED_USER_ID("user.login.success.user_id"),
    LOGIN_FAILED_REASON("user.login.failure.reason"),
    LOGOUT_COMPLETED_USER_ID("user.logout.success.user_id"),
    NEW_ACCOUNT_SUCCESS_USER_ID("user.register.success.user_id"),
    NEW_ACCOUNT_FAILED_REASON("user.register.failure.reason"),
    PARTNER_CALL_BOX_ID("partner.call.box_id"),
    PARTNER_CALL_PARTNER_ID("partner.call.partner_id"),
    /**
     * The retail_assistant keys repeat the urn and code for each outcome, so an attempt, a success
     * and a failure each need their own constants added.
     */
    RETAIL_ASSISTANT_URN("retail_assistant.urn"),
    RETAIL_ASS_BOX_SCAN_FAILED_URN("retail_assistant.code.scan.failure.urn"),
    RETAIL_ASS_BOX_SCAN_FAILED_CODE("retail_assistant.code.scan.failure.code"),
    RETAIL_ASS_BOX_SCAN_SUCCESS_URN("retail_assistant.code.scan.success.urn"),
    RETAIL_ASS_BOX_SCAN_SUCCESS_VOUCHER_CODE("retail_assistant.code.scan.success.code"),
    RETAIL_ASS_LOGIN_URN("retail_assistant.login.urn"),
    RETAIL_ASS_LOGIN_ATTEMPT("retail_assistant.login.attempt"),
    RETAIL_ASS_LOGIN_SUCCESS("retail_assistant.login.success"),
    RETAIL_ASS_LOGIN_FAILED("retail_assistant.login.failure"),
    RETAIL_ASS_CODE_ENTRY_ATTEMPT_URN("retail_assistant.code.manual_entry.attempt.urn"),
    RETAIL_ASS_CODE_ENTRY_ATTEMPT_CODE("retail_assistant.code.manual_entry.attempt.code"),
    RETAIL_ASS_CODE_ENTRY_FAILED_URN("retail_assistant.code.manual_entry.failure.urn"),
    RETAIL_ASS_CODE_ENTRY_FAILED_CODE("retail_assistant.code.manual_entry.failure.code"),
    RETAIL_ASS_CODE_ENTRY_SUCCESS_URN("retail_assistant.code.manual_entry.success.urn"),
    RETAIL_ASS_CODE_ENTRY_SUCCESS_CODE("retail_assistant.code.manual_entry.success.code"),
    SEARCH_TERM("search.search_term"),
    SEARCH_TYPE("search.type"),
    SEARCH_AUTO_COMPLETE("search.autocomplete"),
    SEARCH_NON_AUTO_COMPLETE("search.non.autocomplete"),
    SEARCH_CLICK("search.click"),
    GET_STARTED_LANGUAGE("app.language"),
    GET_STARTED_COUNTRY("app.country"),
    /**
     * The reviews keys mix camelCase segments into the dotted path, so any sent string must be
     * copied exactly as written.
     */
    REVIEWS_SOURCE("reviews.list.reviewsSource"),
    REVIEWS_ACTIVITY_ID("reviews.activity.id"),
    REVIEWS_LIST_SORT_TYPE("reviews.list.reviewsListSortType"),
    REVIEWS_TOTAL_OF_SCROLLED_ITEMS("reviews.list.reviewsTotalOfScrolledItems"),
    REVIEWS_LIST_SCROLLED_PROGRESSION("reviews.list.reviewsListScrolledProgression"),
    PRODUCT_ACTIVITY_ID("product.activity.id"),
    PRODUCT_ARRIVAL_DATE("product.activity.arrivalDate"),
    PRODUCT_DATE_AVAILABILITY("product.activity.dateAvailability"),
    PRODUCT_BOOKING_STATUS("product.activity.bookingStatus"),
    PRODUCT_BOOKING_FAILURE_CODE("product.activity.failure.code"),
    PRODUCT_BOOKING_FAILURE_REASON("product.activity.failure.reason"),
    NOTIFICATION_TYPE("notification.type"),
    NOTIFICATION_STATUS("notification.system.status")
}
