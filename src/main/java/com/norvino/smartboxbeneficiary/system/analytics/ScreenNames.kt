/*
 * Maps Android activity and fragment class names, plus a few hand-picked tags, to the screen names
 * used for analytics, and returns the mapped name or the input unchanged. The singleton builds one
 * HashMap in its init block. The keys come from each screen class's simpleName, and the values
 * come from the private string constants. getScreenDescription is the only public entry point. It
 * reads the map after init has filled it and needs no other call order from callers.
 */
package com.norvino.smartboxbeneficiary.system.analytics

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.activitymap.activities.ActivityMapActivity
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.activities.BookingPersonalDetailsActivity
import com.norvino.smartboxbeneficiary.views.bookingreview.activities.BookingReviewActivity
import com.norvino.smartboxbeneficiary.views.bookingsummary.activities.BookingSummaryActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.StayBoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxdetailsbefore.activities.BoxDetailsBeforeActivity
import com.norvino.smartboxbeneficiary.views.boxmap.activities.BoxMapActivity
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity
import com.norvino.smartboxbeneficiary.views.calendar.fragments.BookingCalendarFragment
import com.norvino.smartboxbeneficiary.views.calendar.fragments.SimpleCalendarFragment
import com.norvino.smartboxbeneficiary.views.cancellationpolicy.activities.CancellationPolicyActivity
import com.norvino.smartboxbeneficiary.views.cancelreservation.activities.CancelReservationActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import com.norvino.smartboxbeneficiary.views.overallratings.activities.OverallRatingsActivity
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities.RegisterBeneficiaryActivity
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity
import com.norvino.smartboxbeneficiary.views.retailhomepage.activities.RetailHomepageActivity
import com.norvino.smartboxbeneficiary.views.retaillogin.activities.RetailLoginActivity
import com.norvino.smartboxbeneficiary.views.search.activities.SearchActivity
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.activities.SelfRedeemActivitiesListActivity
import com.norvino.smartboxbeneficiary.views.selfredeemboxmap.activities.SelfRedeemBoxMapActivity
import com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.activities.SelfRedeemConfirmationActivity
import com.norvino.smartboxbeneficiary.views.selfredeempager.activities.SelfRedeemPagerActivity
import com.norvino.smartboxbeneficiary.views.selfredeempermissions.activities.SelfRedeemPermissionsActivity
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.activities.SelfRedeemSuccessActivity
import com.norvino.smartboxbeneficiary.views.settings.activities.SettingsActivity
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity
import com.norvino.smartboxbeneficiary.views.upcoming.activities.UpcomingExperienceDetailActivity
import com.norvino.smartboxbeneficiary.views.voucherautoinput.activities.VoucherAutoInputActivity
import com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.activities.VoucherConfirmationCodeInputActivity
import com.norvino.smartboxbeneficiary.views.voucherinputhelp.activities.VoucherInputHelpActivity
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities.VoucherInputOnboardingActivity
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities.VoucherManualInputActivity
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity

/**
 * Kotlin initializes this object on first access, which is the first call to getScreenDescription,
 * so the map is built once. JVM class initialization guards that single run.
 */
object ScreenNames {
    /**
     * Log tag shared by the init trace and the lookup trace below.
     */
    private const val TAG = "ScreenNames"
    /**
     * Analytics screen names, the values of the map. They are fixed strings and often differ from
     * the class names, for example WelcomeActivity reports as OnboardingLocationSelection and
     * BoxDetailsBeforeActivity as OnboardingRegisterOrLogin. Renaming a class therefore leaves the
     * reported name unchanged.
     */
    private const val ACTIVITY_DETAILS_SCREEN_NAME = "ActivityDetail"
    private const val ACTIVITY_MAP_SCREEN_NAME = "BoxActivityMap"
    private const val BOOKING_CALENDAR_SCREEN_NAME = "BookingCalendar"
    private const val BOOKING_PERSONAL_DETAILS_SCREEN_NAME = "BookingGuestForm"
    private const val BOOKING_REVIEW_SCREEN_NAME = "BookingReviewDetails"
    private const val BOOKING_SUMMARY_SCREEN_NAME = "BookingReviewSummary"
    private const val BOX_DETAILS_SCREEN_NAME = "BoxDetails"
    private const val BOX_DETAILS_BEFORE_SCREEN_NAME = "OnboardingRegisterOrLogin"
    private const val BOX_MAP_SCREEN_NAME = "BoxMap"
    private const val BOX_OPTIONS_SCREEN_NAME = "BoxOptions"
    private const val BOX_PASS_SCREEN_NAME = "BoxPass"
    private const val CANCEL_BOOKING_RESERVATION_SCREEN_NAME = "ConfirmCancelReservation"
    private const val CANCELLATION_POLICY_SCREEN_NAME = "CancellationPolicy"
    private const val HOMEPAGE_SCREEN_NAME = "Home"
    private const val LOGIN_SCREEN_NAME = "Login"
    private const val ONBOARDING_SCREEN_NAME = "OnboardingPages"
    private const val REGISTER_BENEFICIARY_SCREEN_NAME = "CreateAccount"
    private const val REGISTER_BOX_LOGIN_SCREEN_NAME = "OnboardingAddBox"
    private const val RETAIL_HOMEPAGE_SCREEN_NAME = "RetailAssistantHome"
    private const val RETAIL_LOGIN_SCREEN_NAME = "RetailAssistantLogin"
    private const val SEARCH_ACTIVITY_SCREEN_NAME = "Search"
    private const val SELF_REDEEM_LIST_SCREEN_NAME = "SelfRedeemActivityList"
    private const val SELF_REDEEM_BOX_MAP_SCREEN_NAME = "SelfRedeemMap"
    private const val SELF_REDEEM_CONFIRMATION_SCREEN_NAME = "SelfRedeemConfirmation"
    private const val SELF_REDEEM_PAGER_SCREEN_NAME = "SelfRedeemExperiences"
    private const val SELF_REDEEM_PERMISSIONS_SCREEN_NAME = "SelfRedeemNoLocationAccess"
    private const val SELF_REDEEM_SUCCESS_SCREEN_NAME = "SelfRedeemSuccess"
    private const val SIMPLE_CALENDAR_FRAGMENT_SCREEN_NAME = "FilterCalendar"
    private const val SPLASH_SCREEN_SCREEN_NAME = "SplashScreen"
    private const val UPCOMING_DETAILS_SCREEN_NAME = "UpcomingExperiencesDetail"
    private const val VOUCHER_AUTO_SCAN_SCREEN_NAME = "RegisterBoxScanner"
    private const val VOUCHER_CONF_CODE_SCREEN_NAME = "RegisterBoxConfirmation"
    private const val VOUCHER_HELP_SCREEN_NAME = "RegisterBoxHints"
    private const val VOUCHER_MANUAL_SCAN_SCREEN_NAME = "RegisterBoxManual"
    private const val VOUCHER_ONBOARDING_SCREEN_NAME = "RegisterBoxTutorial"
    private const val WELCOME_SCREEN_NAME = "OnboardingLocationSelection"
    /**
     * Holds the same text as BOX_DETAILS_SCREEN_NAME, so BoxDetailsActivity and
     * StayBoxDetailsActivity both report "BoxDetails" and cannot be told apart in the reported
     * name.
     */
    private const val STAY_BOX_DETAILS_SCREEN_NAME = "BoxDetails"
    private const val OVERALL_RATINGS_SCREEN_NAME = "ReviewsList"
    private const val SETTINGS_SCREEN_NAME = "Settings"
    private const val SUCCESS_SCREEN_ACCOUNT_CREATED_SCREEN_NAME = "AccountCreatedSuccess"
    private const val SUCCESS_SCREEN_BOX_ADDED_SCREEN_NAME = "BoxAddedSuccess"
    private const val WEBVIEW_SCREEN_BOOKING_SCREEN_NAME = "BookingWeb"
    private const val WEBVIEW_SCREEN_EXCHANGE_SCREEN_NAME = "ExchangeWeb"
    private const val WEBVIEW_SCREEN_HELP_SCREEN_NAME = "HelpWeb"
    private const val WEBVIEW_SCREEN_SETTINGS_SCREEN_NAME = "SettingsWeb"

    /**
     * Keys are class simple names or manual tags, and values are analytics names. The map is
     * private and written only in init, and every later access is a read. Two classes with the
     * same simple name would share one key, and the later put in init would win.
     */
    private val screenNames = HashMap<String, String>()

    /**
     * Keys are taken from simpleName at runtime rather than written as literals, so a renamed
     * class keeps its mapping. A caller must pass exactly this simple name, matched
     * case-sensitively, or the lookup falls back to the raw input.
     */
    private val ACTIVITY_DETAILS = ActivityDetailActivity::class.java.simpleName
    private val ACTIVITY_MAP = ActivityMapActivity::class.java.simpleName
    /**
     * Fragments are keyed the same way as activities, so a fragment's simple name also resolves to
     * its own analytics name here.
     */
    private val BOOKING_CALENDAR = BookingCalendarFragment::class.java.simpleName
    private val BOOKING_PERSONAL_DETAILS = BookingPersonalDetailsActivity::class.java.simpleName
    private val BOOKING_REVIEW = BookingReviewActivity::class.java.simpleName
    private val BOOKING_SUMMARY = BookingSummaryActivity::class.java.simpleName
    private val BOX_DETAILS = BoxDetailsActivity::class.java.simpleName
    private val BOX_DETAILS_BEFORE = BoxDetailsBeforeActivity::class.java.simpleName
    private val BOX_MAP = BoxMapActivity::class.java.simpleName
    private val BOX_OPTIONS = BoxOptionsActivity::class.java.simpleName
    private val BOX_PASS = BoxPassActivity::class.java.simpleName
    private val CANCEL_BOOKING_RESERVATION = CancelReservationActivity::class.java.simpleName
    private val CANCELLATION_POLICY = CancellationPolicyActivity::class.java.simpleName
    private val HOMEPAGE = HomepageActivity::class.java.simpleName
    /**
     * The fully qualified reference names the same class as the LoginActivity import, so the key
     * is that class's simple name either way.
     */
    private val LOGIN = com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity::class.java.simpleName
    private val ONBOARDING = OnboardingActivity::class.java.simpleName
    private val REGISTER_BENEFICIARY = RegisterBeneficiaryActivity::class.java.simpleName
    private val REGISTER_BOX_LOGIN = RegisterBoxLoginActivity::class.java.simpleName
    private val RETAIL_HOMEPAGE = RetailHomepageActivity::class.java.simpleName
    private val RETAIL_LOGIN = RetailLoginActivity::class.java.simpleName
    private val SEARCH_ACTIVITY = SearchActivity::class.java.simpleName
    private val SELF_REDEEM_LIST = SelfRedeemActivitiesListActivity::class.java.simpleName
    private val SELF_REDEEM_BOX_MAP = SelfRedeemBoxMapActivity::class.java.simpleName
    private val SELF_REDEEM_CONFIRMATION = SelfRedeemConfirmationActivity::class.java.simpleName
    private val SELF_REDEEM_PAGER = SelfRedeemPagerActivity::class.java.simpleName
    private val SELF_REDEEM_PERMISSIONS = SelfRedeemPermissionsActivity::class.java.simpleName
    private val SELF_REDEEM_SUCCESS = SelfRedeemSuccessActivity::class.java.simpleName
    private val SIMPLE_CALENDAR = SimpleCalendarFragment::class.java.simpleName
    private val SPLASH_SCREEN = SplashscreenActivity::class.java.simpleName
    private val UPCOMING_DETAILS = UpcomingExperienceDetailActivity::class.java.simpleName
    private val VOUCHER_AUTO_SCAN = VoucherAutoInputActivity::class.java.simpleName
    private val VOUCHER_CONF_CODE = VoucherConfirmationCodeInputActivity::class.java.simpleName
    private val VOUCHER_HELP = VoucherInputHelpActivity::class.java.simpleName
    private val VOUCHER_ONBOARDING = VoucherInputOnboardingActivity::class.java.simpleName
    private val VOUCHER_MANUAL_SCAN = VoucherManualInputActivity::class.java.simpleName
    private val WELCOME = WelcomeActivity::class.java.simpleName
    private val STAY_BOX_DETAILS = StayBoxDetailsActivity::class.java.simpleName
    private val OVERALL_RATINGS = OverallRatingsActivity::class.java.simpleName
    private val SETTINGS = SettingsActivity::class.java.simpleName
    /**
     * These screens have no class of their own in this map, so their keys are plain strings. A
     * caller must pass exactly these tags to hit the entries.
     */
    private const val SUCCESS_SCREEN_ACCOUNT_CREATED = "AccountCreatedSuccess"
    private const val SUCCESS_SCREEN_BOX_ADDED = "BoxAddedSuccess"
    private const val WEBVIEW_SCREEN_BOOKING = "BookingWeb"
    private const val WEBVIEW_SCREEN_EXCHANGE = "ExchangeWeb"
    private const val WEBVIEW_SCREEN_HELP = "HelpWeb"
    private const val WEBVIEW_SCREEN_SETTINGS = "SettingsWeb"

    /**
     * Property initializers and init blocks run in textual order. screenNames and the key vals are
     * declared above this block, so they hold values when it runs. Moving them below it would
     * leave them unset during these puts.
     */
    init {
        // Logged once per process, when the object is first initialized.
        Log.d(TAG, "init")

        // One put per screen, keyed by class simple name and valued with its analytics name. A key
        // repeated in a later put would silently overwrite the earlier entry.
        screenNames[ACTIVITY_DETAILS] = ACTIVITY_DETAILS_SCREEN_NAME
        screenNames[ACTIVITY_MAP] = ACTIVITY_MAP_SCREEN_NAME
        screenNames[BOOKING_CALENDAR] = BOOKING_CALENDAR_SCREEN_NAME
        screenNames[BOOKING_PERSONAL_DETAILS] = BOOKING_PERSONAL_DETAILS_SCREEN_NAME
        screenNames[BOOKING_REVIEW] = BOOKING_REVIEW_SCREEN_NAME
        screenNames[BOOKING_SUMMARY] = BOOKING_SUMMARY_SCREEN_NAME
        screenNames[BOX_DETAILS] = BOX_DETAILS_SCREEN_NAME
        screenNames[BOX_DETAILS_BEFORE] = BOX_DETAILS_BEFORE_SCREEN_NAME
        screenNames[BOX_MAP] = BOX_MAP_SCREEN_NAME
        screenNames[BOX_OPTIONS] = BOX_OPTIONS_SCREEN_NAME
        screenNames[BOX_PASS] = BOX_PASS_SCREEN_NAME
        screenNames[CANCEL_BOOKING_RESERVATION] = CANCEL_BOOKING_RESERVATION_SCREEN_NAME
        screenNames[CANCELLATION_POLICY] = CANCELLATION_POLICY_SCREEN_NAME
        screenNames[HOMEPAGE] = HOMEPAGE_SCREEN_NAME
        screenNames[LOGIN] = LOGIN_SCREEN_NAME
        screenNames[ONBOARDING] = ONBOARDING_SCREEN_NAME
        screenNames[REGISTER_BENEFICIARY] = REGISTER_BENEFICIARY_SCREEN_NAME
        screenNames[REGISTER_BOX_LOGIN] = REGISTER_BOX_LOGIN_SCREEN_NAME
        screenNames[RETAIL_HOMEPAGE] = RETAIL_HOMEPAGE_SCREEN_NAME
        screenNames[RETAIL_LOGIN] = RETAIL_LOGIN_SCREEN_NAME
        screenNames[SEARCH_ACTIVITY] = SEARCH_ACTIVITY_SCREEN_NAME
        screenNames[SELF_REDEEM_LIST] = SELF_REDEEM_LIST_SCREEN_NAME
        screenNames[SELF_REDEEM_BOX_MAP] = SELF_REDEEM_BOX_MAP_SCREEN_NAME
        screenNames[SELF_REDEEM_CONFIRMATION] = SELF_REDEEM_CONFIRMATION_SCREEN_NAME
        screenNames[SELF_REDEEM_PAGER] = SELF_REDEEM_PAGER_SCREEN_NAME
        screenNames[SELF_REDEEM_PERMISSIONS] = SELF_REDEEM_PERMISSIONS_SCREEN_NAME
        screenNames[SELF_REDEEM_SUCCESS] = SELF_REDEEM_SUCCESS_SCREEN_NAME
        screenNames[SIMPLE_CALENDAR] = SIMPLE_CALENDAR_FRAGMENT_SCREEN_NAME
        screenNames[SPLASH_SCREEN] = SPLASH_SCREEN_SCREEN_NAME
        screenNames[UPCOMING_DETAILS] = UPCOMING_DETAILS_SCREEN_NAME
        screenNames[VOUCHER_AUTO_SCAN] = VOUCHER_AUTO_SCAN_SCREEN_NAME
        screenNames[VOUCHER_CONF_CODE] = VOUCHER_CONF_CODE_SCREEN_NAME
        screenNames[VOUCHER_HELP] = VOUCHER_HELP_SCREEN_NAME
        screenNames[VOUCHER_ONBOARDING] = VOUCHER_ONBOARDING_SCREEN_NAME
        screenNames[VOUCHER_MANUAL_SCAN] = VOUCHER_MANUAL_SCAN_SCREEN_NAME
        screenNames[WELCOME] = WELCOME_SCREEN_NAME
        screenNames[OVERALL_RATINGS] = OVERALL_RATINGS_SCREEN_NAME
        // Added after OVERALL_RATINGS, but insertion order does not matter in a HashMap. Only a
        // clash of keys would change the result.
        screenNames[STAY_BOX_DETAILS] = STAY_BOX_DETAILS_SCREEN_NAME
        screenNames[SETTINGS] = SETTINGS_SCREEN_NAME

        // Screens keyed by a manually chosen tag instead of a class name.
        screenNames[SUCCESS_SCREEN_ACCOUNT_CREATED] = SUCCESS_SCREEN_ACCOUNT_CREATED_SCREEN_NAME
        // Like the line above, this uses the plain string tag from the constant block as the key.
        screenNames[SUCCESS_SCREEN_BOX_ADDED] = SUCCESS_SCREEN_BOX_ADDED_SCREEN_NAME
        screenNames[WEBVIEW_SCREEN_BOOKING] = WEBVIEW_SCREEN_BOOKING_SCREEN_NAME
        screenNames[WEBVIEW_SCREEN_EXCHANGE] = WEBVIEW_SCREEN_EXCHANGE_SCREEN_NAME
        screenNames[WEBVIEW_SCREEN_HELP] = WEBVIEW_SCREEN_HELP_SCREEN_NAME
        screenNames[WEBVIEW_SCREEN_SETTINGS] = WEBVIEW_SCREEN_SETTINGS_SCREEN_NAME
    }

    /**
     * Returns the screen description mapped to the given name, or the name itself if none is mapped.
     */
    fun getScreenDescription(activityName: String): String {
        // The Elvis operator falls back to the argument when no entry exists. For example, the
        // simple name of HomepageActivity yields "Home", while an unmapped "UnknownActivity"
        // yields "UnknownActivity". The result is never null and never empty unless the argument
        // is empty.
        val screenDescription = screenNames[activityName] ?: activityName
        // Logs both the resolved name and the input on every call, so a fallback shows as two
        // identical values.
        Log.d(TAG, "getScreenDescription screenDescription($screenDescription) activityName($activityName)")

        // Returns the mapped analytics name, or the caller's own string when no entry matched.
        return screenDescription
    }
}
