package helpers

/** Runs [block] with both values when neither is null. */
fun <A, B, R> letBoth(first: A?, second: B?, block: (A, B) -> R): R? =
    if (first != null && second != null) block(first, second) else null

/** The nights from this day to [checkOut]: 4 from the 1st to the 5th. */
fun org.threeten.bp.LocalDate.nightsBetween(checkOut: org.threeten.bp.LocalDate): Int =
    org.threeten.bp.temporal.ChronoUnit.DAYS.between(this, checkOut).toInt()

/** The moment as the locale writes a day and hour; null without one. */
fun formatActivityDate(dateTime: org.threeten.bp.LocalDateTime?, locale: java.util.Locale?): String? =
    formatting.formatDate(dateTime, locale)
