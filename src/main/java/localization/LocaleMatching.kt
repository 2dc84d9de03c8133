package localization

import java.util.Locale

/** Whether two locales name the same country. */
fun Locale.matches(other: Locale): Boolean = country.equals(other.country, ignoreCase = true)
