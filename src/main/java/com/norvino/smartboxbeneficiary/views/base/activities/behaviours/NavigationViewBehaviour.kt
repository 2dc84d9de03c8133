/*
 * Turns each ScreenEvent into a navigation from the held FragmentActivity. An optional function
 * passed in at construction is asked first, and if it returns true nothing else runs. Otherwise a
 * when picks the branch for the event. Most branches build a routing command from the event's
 * fields and call navigate(). Four event types instead call an extension function with the
 * activity and the whole event. NavigationDrawerViewBehaviour intercepts some events and sends the
 * rest here through super, so these branches are the shared fallback for subclasses.
 */
package com.norvino.smartboxbeneficiary.views.base.activities.behaviours

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.norvino.smartboxbeneficiary.extensions.openBoxDetailsBeforeScreen
import com.norvino.smartboxbeneficiary.extensions.openRegisterBeneficiaryScreen
import com.norvino.smartboxbeneficiary.extensions.openSuccessScreen
import com.norvino.smartboxbeneficiary.extensions.openVoucherInputHelpScreen
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityMapCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBookingPersonalDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBookingReviewCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBookingSummaryCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxMapCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxOptionsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenCancellationPolicyCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenCinemaBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenDogBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenLoginCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenOnboardingCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenOverallRatingsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRegisterBoxCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRetailHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRetailLoginCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemActivitiesListCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemActivitiesMapCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemPagerCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemPermissionCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemSuccessCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSettingsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherAutoInputCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherConfirmationCodeInputScreen
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherInputOnboardingCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherManualInputCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenWelcomeCommand
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

/**
 * activity is open so a subclass can override it with a narrower type, as the drawer behaviour
 * does with NavigationDrawerActivity. Property access is virtual, so the commands built here then
 * receive the subclass's activity. function is the caller's interception hook and is checked
 * before any built-in routing.
 */
open class NavigationViewBehaviour(
    open val activity: FragmentActivity,
    private val navigationBehaviour: NavigationBehaviour,
    val function: ((ScreenEvent) -> Boolean)? = null
) : SimpleActivityBehaviour() {

    /**
     * Both paths return true: when function claims the event, and after the when has run, even if
     * no branch matched. For example, a function that returns false for GoToLoginScreen lets
     * OpenLoginCommand navigate, and the method then returns true.
     */
    override fun onNextScreenEvent(screenEvent: ScreenEvent): Boolean {
        // The short-circuit && keeps a null function from being invoked. A false result does not
        // end the call; it falls through to the built-in routing.
        if (function != null && function.invoke(screenEvent)) {
            return true
        } else {
            // Branches written without is compare the event by equality with a single ScreenEvent
            // value. Branches written with is match by type and smart-cast screenEvent so that its
            // fields can be read. The first branch that matches wins.
            when (screenEvent) {
                ScreenEvent.GoToCancellationPolicyScreen -> {
                    OpenCancellationPolicyCommand(activity).navigate()
                }
                ScreenEvent.GoToLoginScreen -> {
                    OpenLoginCommand(activity).navigate()
                }
                ScreenEvent.GoToOnboardingScreen -> {
                    OpenOnboardingCommand(activity).navigate()
                }
                ScreenEvent.GoToRetailHomepageScreen -> {
                    OpenRetailHomepageCommand(activity).navigate()
                }
                ScreenEvent.GoToRetailLoginScreen -> {
                    OpenRetailLoginCommand(activity).navigate()
                }
                ScreenEvent.GoToSelfRedeemPermissionScreen -> {
                    OpenSelfRedeemPermissionCommand(activity).navigate()
                }
                ScreenEvent.GoToSettings -> {
                    OpenSettingsCommand(activity).navigate()
                }
                ScreenEvent.GoToVoucherConfirmationCodeInputScreen -> {
                    // This command comes from a named function on
                    // OpenVoucherConfirmationCodeInputScreen rather than from a constructor, and
                    // it still needs navigate() to take effect.
                    OpenVoucherConfirmationCodeInputScreen.openVoucherConfirmationCodeInputScreenFromManual(
                        activity
                    ).navigate()
                }
                ScreenEvent.GoToWelcomeScreen -> {
                    OpenWelcomeCommand(activity).navigate()
                }
                is ScreenEvent.GoToActionViewBrowser -> {
                    // The link is passed from the event to the command unchanged.
                    OpenActionViewBrowserCommand(
                        activity = activity,
                        link = screenEvent.link
                    ).navigate()
                }
                is ScreenEvent.GoToActivityMapScreen -> {
                    // Five event fields map one-to-one onto command parameters of the same names,
                    // with the activity added as the navigation source.
                    OpenActivityMapCommand(
                        activity = activity,
                        boxId = screenEvent.boxId,
                        activityId = screenEvent.activityId,
                        activityName = screenEvent.activityName,
                        partner = screenEvent.partner,
                        productId = screenEvent.productId
                    ).navigate()
                }
                is ScreenEvent.GoToActivityDetailsScreen -> {
                    // The event's activityId feeds the command's fullActivityId. bookingDate
                    // passes through under the same name.
                    OpenActivityDetailCommand(
                        activity = activity,
                        fullActivityId = screenEvent.activityId,
                        bookingDate = screenEvent.bookingDate
                    ).navigate()
                }
                is ScreenEvent.GoToBookingPersonalDetails -> {
                    // Here the event's bookingDate becomes currentActivityBooking. The review and
                    // summary branches below fill that same parameter from currentBooking instead.
                    OpenBookingPersonalDetailsCommand(
                        activity = activity,
                        activityId = screenEvent.activityId,
                        currentActivityBooking = screenEvent.bookingDate
                    ).navigate()
                }
                is ScreenEvent.GoToBookingReview -> {
                    // The review and summary branches have the same shape and differ only in the
                    // command type they build.
                    OpenBookingReviewCommand(
                        activity = activity,
                        activityId = screenEvent.activityId,
                        currentActivityBooking = screenEvent.currentBooking
                    ).navigate()
                }
                is ScreenEvent.GoToBookingSummary -> {
                    OpenBookingSummaryCommand(
                        activity = activity,
                        activityId = screenEvent.activityId,
                        currentActivityBooking = screenEvent.currentBooking
                    ).navigate()
                }
                is ScreenEvent.GoToBoxDetailsBeforeScreen -> {
                    // Like the register beneficiary, success and voucher help branches, this hands
                    // the whole event and activity to a function instead of building a command
                    // from its fields.
                    openBoxDetailsBeforeScreen(activity, screenEvent)
                }
                is ScreenEvent.GoToBoxDetailsScreen -> {
                    // Unlike the map, options and pass branches that follow, box details also
                    // carries productId.
                    OpenBoxDetailsCommand(
                        activity = activity,
                        boxId = screenEvent.boxId,
                        productId = screenEvent.productId
                    ).navigate()
                }
                is ScreenEvent.GoToBoxMapScreen -> {
                    OpenBoxMapCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToBoxOptionsScreen -> {
                    OpenBoxOptionsCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToBoxPassScreen -> {
                    OpenBoxPassCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToCinemaBoxBoxDetailsScreen -> {
                    // The cinema and dog variants each take only boxId, like the box map, options
                    // and pass commands.
                    OpenCinemaBoxDetailsCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToDogBoxBoxDetailsScreen -> {
                    OpenDogBoxDetailsCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToHomepageScreen -> {
                    // The event's boxId goes into the command's boxId parameter, together with
                    // the event's error.
                    OpenHomepageCommand(
                        activity = activity,
                        boxId = screenEvent.boxId,
                        error = screenEvent.error
                    ).navigate()
                }
                is ScreenEvent.GoToOverallRatingsScreen -> {
                    // The event's fullActivityId fills the command's activityId, and position is
                    // passed alongside it.
                    OpenOverallRatingsCommand(
                        activity = activity,
                        activityId = screenEvent.fullActivityId,
                        position = screenEvent.position
                    ).navigate()
                }
                is ScreenEvent.GoToRegisterBeneficiaryScreen -> {
                    openRegisterBeneficiaryScreen(activity, screenEvent)
                }
                is ScreenEvent.GoToRegisterScreen -> {
                    // The event's clearBackStack value is handed to the command under the name
                    // clearStack.
                    OpenRegisterBoxCommand(
                        activity = activity,
                        clearStack = screenEvent.clearBackStack
                    ).navigate()
                }
                is ScreenEvent.GoToSelfRedeemActivitiesListScreen -> {
                    OpenSelfRedeemActivitiesListCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToSelfRedeemActivitiesMapScreen -> {
                    OpenSelfRedeemActivitiesMapCommand(
                        activity = activity,
                        boxId = screenEvent.boxId
                    ).navigate()
                }
                is ScreenEvent.GoToSelfRedeemPagerActivityScreen -> {
                    // fullActivityId passes through by name. The success branch below also adds
                    // experienceId.
                    OpenSelfRedeemPagerCommand(
                        activity = activity,
                        fullActivityId = screenEvent.fullActivityId
                    ).navigate()
                }
                is ScreenEvent.GoToSelfRedeemSuccessScreen -> {
                    OpenSelfRedeemSuccessCommand(
                        activity = activity,
                        fullActivityId = screenEvent.fullActivityId,
                        experienceId = screenEvent.experienceId
                    ).navigate()
                }
                is ScreenEvent.GoToSuccessScreen -> {
                    openSuccessScreen(activity, screenEvent)
                }
                is ScreenEvent.GoToVoucherAutoInputScreen -> {
                    // Neither the auto voucher input branch nor the manual one reads any field of
                    // the event. Only the event's type decides which command is built.
                    OpenVoucherAutoInputCommand(
                        activity = activity
                    ).navigate()
                }
                is ScreenEvent.GoToVoucherInputHelpScreen -> {
                    openVoucherInputHelpScreen(activity, screenEvent)
                }
                is ScreenEvent.GoToVoucherInputOnboardingScreen -> {
                    // Only an explicit true brings the screen to front. False, or null where the
                    // field allows it, opens it plainly.
                    OpenVoucherInputOnboardingCommand(
                        activity = activity,
                        bringToFront = screenEvent.bringToFront == true
                    ).navigate()
                }
                is ScreenEvent.GoToVoucherManualInputScreen -> {
                    OpenVoucherManualInputCommand(
                        activity = activity
                    ).navigate()
                }
                else -> {}
            }
        }
        // This is reached for matched and unmatched events alike. Events that no branch matches
        // land in the empty else and cause no navigation, yet true is still returned. A subclass
        // calling super therefore cannot tell from the result whether an event was routed.
        return true
    }

    /**
     * The body is empty, like the inherited one, so rootView is ignored and no views are touched.
     */
    override fun initialize(rootView: ViewGroup) {
    }
}
