/*
 * Holds a component's name, which may be absent and defaults to null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityWithLocation_components(
    val name: String? = null
)
