/*
 * Holds one image URL, which is optional and null by default.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityWithLocation_images(
    val url: String? = null
)
