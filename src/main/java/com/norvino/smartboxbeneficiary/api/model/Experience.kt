/*
 * Describes an experience by id and component array; extraInformation is optional and defaults to
 * null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Experience(
    val id: String,
    val components: Array<Component>,
    val extraInformation: String? = null
)
