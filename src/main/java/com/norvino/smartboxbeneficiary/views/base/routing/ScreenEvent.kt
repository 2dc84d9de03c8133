/*
 * Defines every navigation request a screen can emit as one sealed hierarchy, so a Kotlin `when`
 * over a ScreenEvent can be checked for exhaustiveness. Destinations that need no input are
 * singleton objects, and the others are classes that carry the arguments their target screen
 * needs. The base class holds the enter and exit animation resources and a nullable bring-to-front
 * flag. These are `var`s, so whoever handles an event can read them or change them before it acts.
 */
package com.norvino.smartboxbeneficiary.views.base.routing

import android.net.Uri

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig

import org.threeten.bp.LocalDate

/**
 * Animations default to 0 and bringToFront defaults to null, which marks it as unset rather than
 * false. Only GoBackOneScreen passes animations here, and only the two voucher input classes pass
 * bringToFront.
 */
sealed class ScreenEvent(
    var enterAnimation: Int = 0,
    var exitAnimation: Int = 0,
    var bringToFront: Boolean? = null
) {
    /**
     * Objects are singletons, so equality checks compare identity and every emission shares the
     * same instance.
     */
    object DismissPushNotificationDialog : ScreenEvent()
    object GoToBoxDescriptionScreen : ScreenEvent()
    object GoToOnboardingScreen : ScreenEvent()
    object GoToWelcomeScreen : ScreenEvent()
    object GoToLoginScreen : ScreenEvent()
    class GoToRegisterScreen(val clearBackStack: Boolean = false) : ScreenEvent()
    class GoToRegisterBeneficiaryScreen(val typeOfSourceScreen: Int) : ScreenEvent()
    class GoToVoucherInputHelpScreen(val typeOfSourceScreen: Int) : ScreenEvent()
    /**
     * This parameter is plain, not a property, and is forwarded to the base. Its own default of
     * false therefore replaces the base's null.
     */
    class GoToVoucherInputOnboardingScreen(bringToFront: Boolean = false) : ScreenEvent(bringToFront = bringToFront)
    class GoToVoucherAutoInputScreen(bringToFront: Boolean = false) : ScreenEvent(bringToFront = bringToFront)
    object GoToVoucherManualInputScreen : ScreenEvent()
    object GoToRetailLoginScreen : ScreenEvent()
    object GoToSettings : ScreenEvent()
    object GoToRetailHomepageScreen : ScreenEvent()
    class GoToHomepageScreen(val boxId: String? = null, val error: String? = null) : ScreenEvent()
    /**
     * The private primary constructor forces callers through one of the two secondary
     * constructors. Either the string pair or the resource pair is set and the other stays null,
     * so a receiver must check which one is non-null.
     */
    class GoToSuccessScreen private constructor(val analyticsScreenName: String) : ScreenEvent() {
        var titleString: String? = null
        var titleResource: Int? = null
        var messageString: String? = null
        var messageResource: Int? = null

        /**
         * For example, GoToSuccessScreen("Done", "Saved", "x") leaves titleString as "Done" and
         * titleResource as null.
         */
        constructor(title: String, message: String, screenName: String) : this (screenName) {
            titleString = title
            messageString = message
        }

        /**
         * Kotlin chooses this overload when the title and message arguments are Ints, which are
         * treated as resource ids.
         */
        constructor(title: Int, message: Int, screenName: String) : this (screenName) {
            titleResource = title
            messageResource = message
        }
    }

    object GoToAppSettings : ScreenEvent()
    /**
     * boxId has no default but comes after a defaulted parameter, so a caller that passes only
     * boxId must name it, as in GoToSearchScreen(boxId = id).
     */
    class GoToSearchScreen(
            val showPredictiveSearch: Boolean = true,
            val boxId: String
    ) : ScreenEvent()

    class GoToBoxMapScreen(val boxId: String) : ScreenEvent()
    class GoToBookingReview(
            val activityId: FullActivityId,
            val currentBooking: CurrentActivityBooking
    ) : ScreenEvent()

    class GoToBookingPersonalDetails(
            val activityId: FullActivityId,
            val bookingDate: CurrentActivityBooking
    ) : ScreenEvent()

    class GoToBookingSummary(
            val activityId: FullActivityId,
            val currentBooking: CurrentActivityBooking
    ) : ScreenEvent()

    class GoToBoxDetailsBeforeScreen(val typeOfSourceScreen: Int) : ScreenEvent()
    class GoToSelfRedeemActivitiesListScreen(val boxId: String) : ScreenEvent()
    class GoToSelfRedeemActivitiesMapScreen(val boxId: String) : ScreenEvent()
    /**
     * The fade animations are the defaults and are forwarded to the base. bundle is untyped, so
     * the receiver has to cast it to whatever the sender put in.
     */
    class GoBackOneScreen(
        val bundle: Any? = null,
        enterAnimation: Int = R.anim.fade_in,
        exitAnimation: Int = R.anim.fade_out
    ) : ScreenEvent(enterAnimation, exitAnimation)


    class GoToActivityMapScreen(
            val boxId: String,
            val activityId: String?,
            val activityName: String,
            val partner: Partner,
            val productId: String?
    ) : ScreenEvent()

    /**
     * bookingDate is nullable and uses the threetenbp LocalDate.
     */
    class GoToActivityDetailsScreen(
            val activityId: FullActivityId,
            val bookingDate: LocalDate?,
            val isFromFavouritesScreen: Boolean = false
    ) : ScreenEvent()

    class GoToBoxDetailsScreen(
            val boxId: String,
            val productId: String?
    ) : ScreenEvent()

    class GoToCinemaBoxBoxDetailsScreen(val boxId: String) : ScreenEvent()
    class GoToDogBoxBoxDetailsScreen(val boxId: String) : ScreenEvent()
    class GoToOldStayBoxDetailsScreen(val boxId: String) : ScreenEvent()
    class GoToUpcomingExperienceDetailsScreen(val boxId: String) : ScreenEvent()
    class GoToSelfRedeemConfirmationScreen(val fullActivityId: FullActivityId): ScreenEvent()
    class GoToSelfRedeemSuccessScreen(
            val fullActivityId: FullActivityId,
            val experienceId: String
    ) : ScreenEvent()

    class GoToSelfRedeemPagerActivityScreen(val fullActivityId: FullActivityId) : ScreenEvent()
    class GoToWebviewScreen(
            val endpointConfig: WebviewConfig,
            val screenName: String
    ) : ScreenEvent()

    class GoToOverallRatingsScreen(
        val fullActivityId: FullActivityId,
        val position: Int?
    ) : ScreenEvent()

    class GoToBoxOptionsScreen(val boxId: String, val isFromHomepage: Boolean = false) : ScreenEvent()
    class GoToBoxPassScreen(val boxId: String): ScreenEvent()
    object GoToSelfRedeemPermissionScreen : ScreenEvent()
    object GoToVoucherConfirmationCodeInputScreen : ScreenEvent()
    object GoToCancellationPolicyScreen : ScreenEvent()
    /**
     * The String constructor parses its text with Uri.parse and delegates here, so link is a Uri
     * whichever constructor is used.
     */
    class GoToActionViewBrowser(val link: Uri, val screenName: String? = null) : ScreenEvent() {
        constructor(linkString: String, screenName: String? = null) : this(Uri.parse(linkString), screenName)
    }

    /**
     * productId comes before boxId, which is the reverse of GoToBoxDetailsScreen, so positional
     * calls must keep this order.
     */
    class GoToFavourites(
        val productId: String,
        val boxId: String
    ) : ScreenEvent()
}
