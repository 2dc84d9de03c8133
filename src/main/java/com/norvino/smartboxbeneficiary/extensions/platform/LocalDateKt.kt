/*
 * Turns a date into a date-time, using start of day when no time is given, and then into an offset
 * date-time through the LocalDateTime extension.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

fun LocalDate.toOffsetDateTime(time: LocalTime? = null, offset: ZoneOffset? = null): OffsetDateTime {
    // With both arguments omitted, the result is midnight in UTC.
    return this.toDateTime(time).toOffsetDateTime(offset)
}

fun LocalDate.toDateTime(time: LocalTime? = null): LocalDateTime {
    return if (time != null) {
        LocalDateTime.of(this, time) ?: this.atStartOfDay()
    } else {
        this.atStartOfDay()
    }
}
