/*
 * Wraps a single required string id; equality depends on that id alone.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ExperienceRedeem(
    val id: String
)
