/*
 * Formats an ActivityDate with a threetenbp pattern, day/month/year with slashes by default.
 */
package com.norvino.beneficiary.core.utils

import dates.ActivityDate
import org.threeten.bp.format.DateTimeFormatter

fun ActivityDate.formatDate(pattern: String = "dd/MM/yyyy"): String {
    val formatter = DateTimeFormatter.ofPattern(pattern)

    return format(formatter)
}
