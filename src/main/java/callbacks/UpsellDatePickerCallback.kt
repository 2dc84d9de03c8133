package callbacks

import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import listeners.ParentListener
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * The upsell date picker, as the calendars inside it tell it of the day picked (the simple
 * calendar) or of the stay chosen (the upsell calendars).
 */
interface UpsellDatePickerCallback : ParentListener {
    fun updateCheckInDate(date: LocalDate?)

    fun updateUpsellInformation(upsellSelectionInformation: UpsellSelectionInformation)

    override fun onDateSelected(date: LocalDateTime) = updateCheckInDate(date.toLocalDate())
}
