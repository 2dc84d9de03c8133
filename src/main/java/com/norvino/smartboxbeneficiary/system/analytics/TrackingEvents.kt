/*
 * Names account, connectivity, language and notification events that TrackingManager.logEvent
 * hands, with pending parameters and global properties, to each component before clearing the
 * parameters.
 */
package com.norvino.smartboxbeneficiary.system.analytics

/**
 * Tracking Events.
 */
enum class TrackingEvents(val event: String) {
    CONNECTED("connected"),
    DISCONNECTED("disconnected"),
    LANGUAGE_SELECTED("language_selected"),
    LOG_IN_FAIL("login_failed"),
    /**
     * Sends login_completed, not the constant name.
     */
    LOG_IN_SUCCESSFUL("login_completed"),
    LOG_OUT_SUCCESSFUL("logout_completed"),
    NEW_ACCOUNT_FAIL("new_account_failed"),
    NEW_ACCOUNT_SUCCESS("new_account_completed"),
    RETAIL_ASS_LOG_IN_FAILED("retail_ass_login_failed"),
    RETAIL_ASS_LOG_IN_COMPLETE("retail_ass_login_complete"),
    NOTIFICATION_SELECTED("notification_selected"),
    NOTIFICATION_TOGGLE_TAP_SETTINGS("notification_toggle_tap_settings")
}
