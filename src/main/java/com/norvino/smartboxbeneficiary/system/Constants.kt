/*
 * Holds shared constant values: preference and configuration key strings, request codes, map URL
 * pieces, error codes, deep-link query parameter names, date patterns, placeholder names and
 * delimiters, and a few numeric limits. The object has no state and no methods. Every member is a
 * const val of type String, Int or Float, so other code reads each one directly by name and
 * nothing needs setting up first.
 */
package com.norvino.smartboxbeneficiary.system

object Constants {

	// Preferences file
	const val SHARED_PREFS_FILE = "com.norvino.smartboxbeneficiary.prefs"

	const val ONBOARDING_DISPLAYED = "has_seen_onboarding"

	const val USER_BOXES = "user-boxes"

	const val RETAIL_ID = "retailId"

	const val RC_HANDLE_GMS = 9001

	const val GOOGLE_MAPS_URL = "https://www.google.com/maps/"
	/**
	 * Expands to the base maps URL followed by dir/?api=1& and the trailing ampersand lets further
	 * key=value pairs be appended straight after it.
	 */
	const val GOOGLE_MAPS_DIRECTIONS_URL = "${GOOGLE_MAPS_URL}dir/?api=1&"

	// ========== Qr scanning ==========
	const val RC_HANDLE_CAMERA_PERM = 2
	/**
	 * Holds the same value, 2, as the camera permission request code above.
	 */
	const val RC_HANDLE_LOCATION_PERM = 2

	const val SELF_REDEEM_MODE = "selfRedeemMode"
	const val TYPE_OF_SOURCE_SCREEN_MANUAL = 1
	const val TYPE_OF_SOURCE_SCREEN_AUTO = 2


	const val TRACKING_MANUAL = "manual"
	const val TRACKING_SCANNED = "scanned"

	/**
	 * These codes are strings of letters then digits, so a match needs the exact letter case and
	 * the leading zeros, as in VR002.
	 */
	const val ERROR_VOUCHER_REGISTER = "VR002"
	const val ERROR_VOUCHER_ALREADY_REDEEMED = "VR005"

	const val PREDICTIVE_SEARCH_TOGGLE = "predictiveSearchToggle"

	const val FAVOURITE_TOGGLE = "favouritesToggle"

	const val PUSH_NOTIFICATIONS_TOGGLE = "pushNotificationsToggle"

	const val WEBVIEW = "webview"
	const val WEBLINK = "weblink"
	const val BROWSER = "browser"
	const val BOX_MAP_FEATURE_TOGGLE = "boxMapFeatureToggle"
	/**
	 * The key string is radiusDistanceFromCoordinate, worded differently from the constant name,
	 * so a search for the name will not turn up the stored key.
	 */
	const val SELF_REDEEM_MAP_RADIUS = "radiusDistanceFromCoordinate"
	const val SELF_REDEEM_TOGGLE = "selfRedeemToggle"
	const val NATIVE_BOOKING_TOGGLE = "nativeBookingToggle"
	const val MORE_OPTIONS_FIND_EXPERIENCES_FEATURE_TOGGLE = "moreOptionsFindExperiencesFeatureToggle"
	const val MORE_OPTIONS_VIEW_PASS_FEATURE_TOGGLE = "moreOptionsViewPassFeatureToggle"
	const val MORE_OPTIONS_FAVOURITES_FEATURE_TOGGLE = "moreOptionsFavouritesFeatureToggle"
	const val MORE_OPTIONS_EXCHANGE_FEATURE_TOGGLE = "moreOptionsExchangeFeatureToggle"
	const val MORE_OPTIONS_RENEW_TOGGLE = "moreOptionsRenewFeatureToggle"
	const val DENMARK_LOCATION_TOGGLE = "denmarkLocationToggle"
	const val IRELAND_LOCATION_TOGGLE = "irelandLocationToggle"
	const val SWEDEN_LOCATION_TOGGLE = "swedenLocationToggle"
	const val RETAIL_ASSISTANT_TOGGLE = "retailAssistantToggle"
	const val MORE_OPTIONS_TOGGLE = "moreOptionsFeatureToggle"
	const val BOX_ID_EXTRA = "BOX_ID_EXTRA"
	const val ERROR_STRING_EXTRA = "ERROR_STRING_EXTRA"

	// Linkshub
	const val FORGOT_PASSWORD = "forgot-password"
	const val CONFIG_FORGOTPASS_LINK = "forgotPasswordWeblink"
	const val TERMS_AND_CONDITIONS = "terms-and-conditions"
	const val TERMS_CONDITIONS_LINK = "termsWebLink"
	const val BOOKING_TERMS_CONDITIONS_LINK = "bookingTermsWebLink"
	const val PRIVACY_POLICY_LINK = "privacyWebLink"
	const val BOOKING = "booking"
	const val HELP = "help"
	const val SETTINGS = "settings"
	const val BUY_BOX_WEB_LINK = "buyBoxWebLink"
	const val BUY_BUTTON = "buy-button"
	const val BOOKING_TC = "booking-tc"
	const val PRIVACY_POLICY_BUTTON = "privacy-policy-button"
	const val HELP_WEB_LINK = "helpWebLink"
	const val USER_BOXES_WEB_LINK = "userBoxesWebLink"

	const val SETTINGS_WEB_LINK = "settingsWebLink"

	const val SIDE_NAVIGATION_SETTINGS_TOGGLE = "sideNavigationSettingsToggle"
	const val SIDE_NAVIGATION_BUY_BOX_TOGGLE = "sideNavigationBuyBoxToggle"
	const val SIDE_NAVIGATION_HELP_TOGGLE = "sideNavigationHelpToggle"

	const val CURR_APP_VERSION = "currentAppVersion"
	const val MIN_APP_VERSION = "minAppVersion"
	const val PLACES_SEARCH_RADIUS = "placeSearchRadius"
	const val ACTIVITIES_COUNT_CAP = "activitiesCountCap"
	const val VOUCHER_PAGE_SIZE = "voucherPageSize"
	const val LOCATIONS_PAGE_SIZE = "locationsPageSize"
	/**
	 * The constant name spells ACTIVITES, but the key string itself spells activities in full.
	 */
	const val ACTIVITES_PAGE_SIZE = "activitiesPageSize"
	const val DETAILED_LOCATIONS_COUNT_CAP = "detailedLocationsCountCap"
	const val DETAILED_LOCATION_PAGE_SIZE = "detailedLocationPageSize"
	const val BOOKING_CALENDAR_MONTHS_THRESHOLD = "bookingCalendarMonthsThreshold"
	const val REVIEWS_PAGE_SIZE = "reviewsPageSize"
	/**
	 * The key string is cancellationPolicyDays, not a form of the constant name.
	 */
	const val BOOKING_CANCELLATION_DAY_LIMIT = "cancellationPolicyDays"

	const val EXCHANGE = "exchange"
	const val EXCHANGE_SUCCESS_PATH = "exchangeSuccessPath"
	const val EXCHANGE_CANCEL_PATH = "exchangeCancelPath"

	const val MAINTENANCE_MODE_ENABLED = "maintenanceModeEnabled"

	const val HOME_WEB_LINK = "homeWebLink"
	const val HOME_BUY_BOX_BANNER = "homeBuyBoxBannerToggle"

	const val DEEPLINK_TOGGLE = "deeplinkToggle"

	// Deeplink Query Params
	const val APP_QUERY_VALUE = "app"
	const val APP_ANDROID_QUERY_VALUE = "app_android"
	const val APP_TENV_QUERY = "app_tenv"
	const val IS_MOBILE_QUERY = "isMobile"
	const val UTM_CAMPAIGN_QUERY = "utm_campaign"
	const val UTM_SOURCE_QUERY = "utm_source"
	const val UTM_MEDIUM_QUERY = "utm_medium"

	// Date format patterns

	const val DATE_FORMAT_PATTERN_DM = "dd MMM"
	/**
	 * EEEE gives the full weekday name, dd a two-digit day and MMM an abbreviated month name, with
	 * names following the formatter's locale.
	 */
	const val DATE_FORMAT_PATTERN_WDM = "EEEE dd MMM"
	/**
	 * All parts are numeric with leading zeros, in year, month, day order, separated by hyphens.
	 */
	const val DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd"

	const val AUTHENTICATION_ERROR_CODE = "LP002"
	/**
	 * Unlike the string error codes around it, this one is an Int, the same number as the HTTP
	 * internal server error status.
	 */
	const val SERVER_EXCEPTION_CODE = 500
	const val SESSION_EXPIRED_ERROR_CODE = "AC002"

	//Screen names
	const val SCREEN_NAME_ACCOUNT_CREATED = "AccountCreatedSuccess"
	const val SCREEN_NAME_BOX_ADDED = "BoxAddedSuccess"
	const val SCREEN_NAME_WEBVIEW_SCREEN_BOOKING = "BookingWeb"
	const val SCREEN_NAME_WEBVIEW_SCREEN_EXCHANGE = "ExchangeWeb"
	const val SCREEN_NAME_WEBVIEW_SCREEN_SETTINGS = "SettingsWeb"
	const val SCREEN_NAME_WEBVIEW_SCREEN_HELP = "HelpWeb"

	const val SHOULD_FINISH = "shouldFinish"

	/**
	 * Only the first letter is upper case, so a case-sensitive match against BE or CH fails.
	 */
	const val LOCATION_BE = "Be"
	const val LOCATION_CH = "Ch"

	// Brand
	const val BRAND = "brand"

	// Cancellation policy
	const val CANCELLATION_POLICY_ERROR_CODE = "CP001"
	const val CANCELLATION_POLICY_KEY = "cancellationPolicy"

	// Place holders
	const val PLACEHOLDER_BRAND = "brand"
	/**
	 * Placeholder names mix camelCase and snake_case, so each must be written exactly as shown.
	 */
	const val PLACEHOLDER_LANGUAGE = "languageCode"
	const val PLACEHOLDER_COUNTRY_CODE = "countryCode"
	const val PLACEHOLDER_CANCELLATION_DAYS = "cancellation_days"
	const val PLACEHOLDER_VOUCHER_NUMBER = "voucher_number"
	const val PLACEHOLDER_PARTNER_NAME = "partner_name"
	/**
	 * The value is partner_address, even though the constant name says details.
	 */
	const val PLACEHOLDER_PARTNER_DETAILS = "partner_address"
	const val PLACEHOLDER_PEOPLE_NUMBER = "people_number"
	const val PLACEHOLDER_LOCATION = "location"
	const val PLACEHOLDER_EXPERIENCE_NAME = "experience_name"
	/**
	 * Wrapping a placeholder name in these two delimiters gives, for example, {voucher_number}.
	 */
	const val PLACEHOLDER_DELIMITER_START = "{"
	const val PLACEHOLDER_DELIMITER_END = "}"

	// Booking
	const val BOOKING_SPECIAL_REQUEST_CHARACTER_LIMIT = 200

	// General
	const val DOT = "."
	const val COMMA = ","
	/**
	 * This is an HTML entity, so it shows as a dash only where the text is rendered as HTML. As
	 * plain text it stays seven characters long.
	 */
	const val N_DASH = "&ndash;"
	const val AUTH_WEB_LINK = "authWebLink"
	const val AUTH_WEB_PARAMS = "authWebParams"
	/**
	 * Joined with the item separator and the link separator, these give the shape
	 * link?key=value&key2=value2.
	 */
	const val AUTH_WEB_FORM_KEY_VALUE_SEPARATOR = "="
	const val AUTH_WEB_FORM_ITEM_SEPARATOR = "&"
	const val AUTH_WEB_LINK_SEPARATOR = "?"
	const val NOT_AVAILABLE = "N/A"

	const val PLACES_API_KEY = "placesApiKey"

	const val WEBVIEW_LOADING_HINTS_TOGGLE = "illustratedLoadingIndicatorMessageToggle"

	// Rating
	const val SORT_SELECTION = "selection"
	const val SORT_RATING = "rating"
	/**
	 * Stepping by 0.5 from zero gives 0.5, 1.0, 1.5 and so on.
	 */
	const val RATING_STEP_SIZE = 0.5f
}
