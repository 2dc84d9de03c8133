/*
 * Picks the booking-status dialog to show for a date availability status. Two fixed resource sets,
 * one for provisional and one for available bookings, are built once with the object. dialogFor
 * passes the matching set to PushNotificationDialog.newInstance, so each call returns a new dialog
 * that shares that set.
 */
package app.checkout.ui

import com.norvino.smartboxbeneficiary.R.color as ColorResources
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.fragments.PushNotificationDialog
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.models.PushNotificationDialogResources
import com.norvino.smartboxbeneficiary.state.states.DateAvailability

object PushNotificationDialogFactory {

    /**
     * Used for PROVISIONAL status: the pending colour, the clock icon, and the pending title and
     * subtitle.
     */
    private val pendingDialogResources =
        PushNotificationDialogResources(
            backgroundColorId = ColorResources.colorPendingBooking,
            titleId = StringResources.notification_popup_pending_booking_title,
            confirmedLabelBackgroundId = DrawableResources.ic_rectangle_with_border_pending_push_dialog,
            confirmedLabelIconId = DrawableResources.ic_clock_small,
            statusTextId = StringResources.notification_popup_pending_booking_subtitle,
            textId =
                StringResources.notification_popup_confirmed_booking_message)

    /**
     * Used for AVAILABLE status: the success colour, the tick icon, and the confirmed title and
     * subtitle.
     */
    private val confirmedDialogResources =
        PushNotificationDialogResources(
            backgroundColorId = ColorResources.colorSuccess,
            titleId = StringResources.notification_popup_confirmed_booking_title,
            confirmedLabelBackgroundId = DrawableResources.ic_rectangle_with_border_confirmed_push_dialog,
            confirmedLabelIconId = DrawableResources.ic_success_tick_push_dialog,
            statusTextId = StringResources.notification_popup_confirmed_booking_subtitle,
            textId =
                StringResources.notification_popup_confirmed_booking_message)

    /**
     * Returns null for a null status and for every status other than PROVISIONAL and AVAILABLE, so
     * callers must handle showing no dialog.
     */
    fun dialogFor(availability: DateAvailability.Status?): PushNotificationDialog? {
        return when (availability) {
            DateAvailability.Status.PROVISIONAL -> PushNotificationDialog.newInstance(pendingDialogResources)
            DateAvailability.Status.AVAILABLE -> PushNotificationDialog.newInstance(confirmedDialogResources)
            else -> null
        }
    }
}
