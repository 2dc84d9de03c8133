package calendarlisteners

import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import org.threeten.bp.LocalDate

/** Told the date that the upsell date picker confirms (null for any date). */
interface OnDateSelectedListener {
    fun onDateSelected(date: LocalDate?)
}

/** Told the stay (dates, nights and their price) that the upsell date picker confirms. */
interface UpsellCalendarListener {
    fun onUpsellSelected(upsellSelectionInformation: UpsellSelectionInformation)
}
