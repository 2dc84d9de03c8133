/*
 * Describes a booking's time span and status, where only the start time is required.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class BookingDetails(val dateFrom: LocalDateTime,
                          val dateTo: LocalDateTime? = null,
                          val status: String? = null)
