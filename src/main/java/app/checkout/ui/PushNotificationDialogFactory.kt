package app.checkout.ui

import app.flags.ColorResources
import app.flags.DrawableResources
import app.flags.StringResources
import com.norvino.beneficiary.booking.checkout.pushnotificationdialog.fragments.PushNotificationDialog
import com.norvino.beneficiary.booking.checkout.pushnotificationdialog.models.PushNotificationDialogResources
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.DateAvailability

object PushNotificationDialogFactory {

    /**
     * Built once and shared by every dialog this object creates.
     */
    private val pendingDialogResources =
        PushNotificationDialogResources(
            headerColor = ColorResources.colorPendingBooking,
            headerTitle = StringResources.notification_popup_pending_booking_title,
            headerLogoBackground = DrawableResources.ic_rectangle_with_border_pending_push_dialog,
            headerLogo = DrawableResources.ic_clock_small,
            headerSubTitle = StringResources.notification_popup_pending_booking_subtitle,
            notificationMessage =
                StringResources.notification_popup_confirmed_booking_message)

    private val confirmedDialogResources =
        PushNotificationDialogResources(
            headerColor = ColorResources.colorSuccess,
            headerTitle = StringResources.notification_popup_confirmed_booking_title,
            headerLogoBackground = DrawableResources.ic_rectangle_with_border_confirmed_push_dialog,
            headerLogo = DrawableResources.ic_success_tick_push_dialog,
            headerSubTitle = StringResources.notification_popup_confirmed_booking_subtitle,
            notificationMessage =
                StringResources.notification_popup_confirmed_booking_message)

    /**
     * Only PROVISIONAL and AVAILABLE produce a dialog; any other status, or null, returns null.
     */
    fun dialogFor(availability: DateAvailability.Status?): PushNotificationDialog? {
        return when (availability) {
            // Provisional dates get the pending look: pending colour, clock logo, and pending
            // title and subtitle.
            DateAvailability.Status.PROVISIONAL -> PushNotificationDialog.newInstance(pendingDialogResources)
            // Available dates get the success colour, tick logo, and confirmed title and subtitle.
            DateAvailability.Status.AVAILABLE -> PushNotificationDialog.newInstance(confirmedDialogResources)
            else -> null
        }
    }
}
