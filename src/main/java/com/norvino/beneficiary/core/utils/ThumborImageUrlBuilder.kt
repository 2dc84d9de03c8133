/*
 * Builds image URLs that carry a thumbor size parameter in physical pixels, either from explicit
 * dp dimensions or from a fraction of the screen width.
 */
package com.norvino.beneficiary.core.utils

import android.content.res.Resources
import common.ImageSize
import common.ImageUrlProvider
import kotlin.math.roundToInt

class ThumborImageUrlBuilder : ImageUrlProvider {
    override fun buildThumborUrl(url: String, width: Int, height: Int): String {
        val sizePart = "${width.dpToPx()}x${height.dpToPx()}"

        // Replace an existing thumbor size parameter, or append one
        return when {
            url.contains("?thumbor=") ->
                url.replace(Regex("\\?thumbor=([^&]+).*$"), "?thumbor=$sizePart")
            url.contains("&thumbor=") ->
                url.replace(Regex("&thumbor=([^&]+).*$"), "&thumbor=$sizePart")
            url.contains("?") -> "$url&thumbor=$sizePart"
            else -> "$url?thumbor=$sizePart"
        }
    }

    override fun getUrlForSize(
        url: String,
        size: ImageSize,
    ): String {
        // A 360 dp screen gives 396 dp for full width and 198 dp for half; buildThumborUrl
        // converts these to pixels.
        val screenWidth = (Resources.getSystem().configuration.screenWidthDp * 1.1).toInt()

        return when (size) {
            ImageSize.FULL_WIDTH -> buildThumborUrl(url, width = screenWidth)
            ImageSize.HALL_WIDTH -> buildThumborUrl(url, width = (screenWidth) / 2)
        }
    }

    private fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
}
