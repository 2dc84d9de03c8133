/*
 * Exposes named, typed read-only properties over FirebaseRemoteConfiguration, each mapped to one
 * fixed configuration key and read through getString, getDouble, getLong or getBoolean. Nothing is
 * cached here, so every property access reads the configuration again and reflects the values it
 * holds at that moment. Web-link properties that pass through transformLink have their
 * placeholders replaced by replacePlaceholders before being returned, while the other strings come
 * back raw. The Boolean properties act as feature toggles, with one flag key each.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager

val FirebaseRemoteConfiguration.homeWebLink: String
    get() {
        return getString("homeWebLink")
    }

val FirebaseRemoteConfiguration.brand: String
    get() {
        return getString("brand")
    }

val FirebaseRemoteConfiguration.authenticationLink: String
    get() {
        return getString("authWebLink")
    }

val FirebaseRemoteConfiguration.authenticationParams: String
    get() {
        return getString("authWebParams")
    }

/**
 * Built from the "authWebLink" key plus the suffix from LanguageManager.getLocationString(), so
 * each location needs its own key in the configuration. Unlike most other web links, the result is
 * not passed through transformLink.
 */
val FirebaseRemoteConfiguration.learnMoreLink: String
    get() {
        return getString("authWebLink${LanguageManager.getLocationString()}")
    }

/**
 * Read as a Double, whereas selfRedeemRadiusFromCoordinate below is returned as a String, so
 * callers handle the two radii differently.
 */
val FirebaseRemoteConfiguration.minimumRadiusPredictiveSearch: Double
    get() {
        return getDouble("placeSearchRadius")
    }

val FirebaseRemoteConfiguration.placesApiKey: String
    get() {
        return getString("placesApiKey")
    }

/**
 * toInt() keeps only the low 32 bits of the Long, so a configured value outside the Int range
 * wraps around. For example, 4294967306 becomes 10.
 */
val FirebaseRemoteConfiguration.reviewsPageSize: Int
    get() {
        return getLong("reviewsPageSize").toInt()
    }

val FirebaseRemoteConfiguration.currentAppVersion: String
    get() {
        return getString("currentAppVersion")
    }

val FirebaseRemoteConfiguration.minAppVersion: String
    get() {
        return getString("minAppVersion")
    }

val FirebaseRemoteConfiguration.exchangeSuccessPath: String
    get() {
        return getString("exchangeSuccessPath")
    }

val FirebaseRemoteConfiguration.exchangeCancelPath: String
    get() {
        return getString("exchangeCancelPath")
    }

/**
 * The radius comes back as raw text, and any numeric parsing is left to the caller.
 */
val FirebaseRemoteConfiguration.selfRedeemRadiusFromCoordinate: String
    get() {
        return getString("radiusDistanceFromCoordinate")
    }

/**
 * Returned as the configured Long, with no range check.
 */
val FirebaseRemoteConfiguration.bookingCancellationDayLimit: Long
    get() {
        return getLong("cancellationPolicyDays")
    }

/**
 * Reads the same key as forgotPasswordLink below, so both properties resolve to the same
 * transformed link.
 */
val FirebaseRemoteConfiguration.recoverPasswordLink: String
    get() {
        return transformLink(getString("forgotPasswordWeblink"))
    }

val FirebaseRemoteConfiguration.settingsLink: String
    get() {
        return transformLink(getString("settingsWebLink"))
    }

val FirebaseRemoteConfiguration.helpLink: String
    get() {
        return transformLink(getString("helpWebLink"))
    }

val FirebaseRemoteConfiguration.buyBoxLink: String
    get() {
        return transformLink(getString("buyBoxWebLink"))
    }

val FirebaseRemoteConfiguration.termsAndConditionsLink: String
    get() {
        return transformLink(getString("termsWebLink"))
    }

val FirebaseRemoteConfiguration.privacyPolicyLink: String
    get() {
        return transformLink(getString("privacyWebLink"))
    }

val FirebaseRemoteConfiguration.userBoxesLink: String
    get() {
        return transformLink(getString("userBoxesWebLink"))
    }

val FirebaseRemoteConfiguration.forgotPasswordLink: String
    get() {
        return transformLink(getString("forgotPasswordWeblink"))
    }

/**
 * Shares the "bookingTermsWebLink" key with bookingTermsAndConditionsLink, so the two resolve to
 * the same link.
 */
val FirebaseRemoteConfiguration.nativeBookingTermsAndConditionsUrl: String
    get() {
        return transformLink(getString("bookingTermsWebLink"))
    }

val FirebaseRemoteConfiguration.bookingTermsAndConditionsLink: String
    get() {
        return transformLink(getString("bookingTermsWebLink"))
    }

/**
 * A plain top-level function rather than an extension, so it can be called without a configuration
 * instance. It only delegates to replacePlaceholders, which every transformed link above depends
 * on.
 */
fun transformLink(link: String): String {
    return link.replacePlaceholders()
}


/**
 * Each toggle below returns the Boolean held for its own key, and nothing here combines toggles or
 * checks dependencies between them.
 */
val FirebaseRemoteConfiguration.isExchangeMoreOptionsFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("moreOptionsExchangeFeatureToggle")
    }

val FirebaseRemoteConfiguration.isFindExperiencesMoreOptionsFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("moreOptionsFindExperiencesFeatureToggle")
    }

val FirebaseRemoteConfiguration.isFavouritesMoreOptionsFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("moreOptionsFavouritesFeatureToggle")
    }

val FirebaseRemoteConfiguration.isBoxMapFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("boxMapFeatureToggle")
    }

val FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("nativeBookingToggle")
    }

val FirebaseRemoteConfiguration.isSelfRedeemFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("selfRedeemToggle")
    }

val FirebaseRemoteConfiguration.isSideNavigationSettingsFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("sideNavigationSettingsToggle")
    }

val FirebaseRemoteConfiguration.isSideNavigationBuyBoxFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("sideNavigationBuyBoxToggle")
    }

val FirebaseRemoteConfiguration.isSideNavigationHelpFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("sideNavigationHelpToggle")
    }

val FirebaseRemoteConfiguration.isHomeBuyBoxEnabled: Boolean
    get() {
        return getBoolean("homeBuyBoxBannerToggle")
    }

val FirebaseRemoteConfiguration.isPushNotificationsFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("pushNotificationsToggle")
    }

val FirebaseRemoteConfiguration.isRetailAssistantToggleEnabled: Boolean
    get() {
        return getBoolean("retailAssistantToggle")
    }

val FirebaseRemoteConfiguration.isIllustratedLoadingIndicatorEnabled: Boolean
    get() {
        return getBoolean("illustratedLoadingIndicatorMessageToggle")
    }

val FirebaseRemoteConfiguration.isDeepLinkFeatureToggleEnabled: Boolean
    get() {
        return getBoolean("deeplinkToggle")
    }

val FirebaseRemoteConfiguration.isPredictiveSearchToggleEnabled: Boolean
    get() {
        return getBoolean("predictiveSearchToggle")
    }

val FirebaseRemoteConfiguration.isFavouriteFeatureEnabled: Boolean
    get() {
        return getBoolean("favouritesToggle")
    }
