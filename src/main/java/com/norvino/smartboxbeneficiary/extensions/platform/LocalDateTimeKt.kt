/*
 * Attaches a zone offset to a date-time, or attaches UTC when the offset is null.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

fun LocalDateTime.toOffsetDateTime(offset: ZoneOffset?): OffsetDateTime {
    return if (offset != null) {
        this.atOffset(offset) ?: this.atOffset(ZoneOffset.UTC)
    } else {
        this.atOffset(ZoneOffset.UTC)
    }
}
