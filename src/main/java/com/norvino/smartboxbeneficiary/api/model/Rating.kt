/*
 * Pairs a Float star summary with a label; both are required.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Rating(val starSummary: Float, val label: String)
