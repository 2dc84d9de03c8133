package dates

import org.threeten.bp.LocalDate
import org.threeten.bp.Period

/** The period from this date to [other], e.g. 2 months from the 1st of March to the 15th of May. */
fun LocalDate.monthSpanTo(other: LocalDate): Period = Period.between(this, other)
