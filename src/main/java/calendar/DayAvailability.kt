package calendar

import org.threeten.bp.LocalDate

/** Whether the activity can be booked on [date]. */
data class DayAvailability(val date: LocalDate, val isAvailable: Boolean)
