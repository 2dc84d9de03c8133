/*
 * Holds a required code and message pair, compared field by field as a data class.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ExperienceNotFoundError(
    val code: String,
    val message: String
)
