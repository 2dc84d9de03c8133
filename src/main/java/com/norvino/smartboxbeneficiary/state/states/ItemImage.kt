/*
 * Describes an image by URL and builds a sized thumbnail address from it by appending a thumbor
 * query parameter whose dimensions come from a size preset.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable

import com.norvino.smartboxbeneficiary.system.utilities.Utils

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ItemImage(val url: String, val type: Type = Type.MAIN) : Parcelable {

    enum class Type {
        MAIN
    }

    fun getFullUrl(imageSize: ImageSize): String {
        // Appends with & when the URL already has a query string, else starts one with ?.
        val separation = if (url.contains("?")) "&" else "?"

        // A dimension of 0 lets the image server keep the aspect ratio
        val width = when (imageSize) {
            ImageSize.BOX_THUMBNAIL -> ImageSize.BOX_THUMBNAIL.value
            ImageSize.VOUCHER_INPUT -> ImageSize.VOUCHER_INPUT.value
            ImageSize.SCREEN_WIDTH -> ImageSize.SCREEN_WIDTH.value
            ImageSize.ACTIVITY_THUMBNAIL -> "0"
        }
        val height = when (imageSize) {
            ImageSize.ACTIVITY_THUMBNAIL -> ImageSize.ACTIVITY_THUMBNAIL.value
            else -> "0"
        }

        // Example: BOX_THUMBNAIL gives width 160 and height 0, each passed through Utils.dpToPixel
        // before forming WxH.
        return "${url}${separation}thumbor=${Utils.dpToPixel(width.toInt())}x${Utils.dpToPixel(height.toInt())}"
    }

    enum class ImageSize(val value: String) {
        ACTIVITY_THUMBNAIL("136"),
        BOX_THUMBNAIL("160"),
        VOUCHER_INPUT("240"),
        SCREEN_WIDTH("1440")
    }
}
