/*
 * Wraps an optional Image under the activity field, null by default.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Activity_images(
    val activity: Image? = null
)
