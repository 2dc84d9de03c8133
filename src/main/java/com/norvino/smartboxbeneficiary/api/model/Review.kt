/*
 * Immutable record of decimal rating, date, author, comment and nullable recommended flag.
 */
package com.norvino.smartboxbeneficiary.api.model

import java.math.BigDecimal
import org.threeten.bp.LocalDate

data class Review(
    val rating: BigDecimal,
    val date: LocalDate,
    val author: String,
    val comment: String,
    val recommended: Boolean? = null
)
