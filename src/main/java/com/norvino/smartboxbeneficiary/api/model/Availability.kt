/*
 * Models one day's availability: a required date and status, plus optional selectable status and
 * price.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDate

data class Availability(val date: LocalDate,
                        val status: String,
                        val selectableStatus: String? = null,
                        val price: Price? = null)
