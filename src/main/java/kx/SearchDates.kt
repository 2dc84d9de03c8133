package kx

import org.threeten.bp.LocalDate

/** The dates of a stay: check-in and check-out. */
data class SearchDates(val startDate: LocalDate, val endDate: LocalDate)
