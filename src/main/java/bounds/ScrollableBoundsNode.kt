package bounds

import androidx.compose.ui.geometry.Rect as h_2

interface ScrollableBoundsNode {

    /**
     * localRect may return null, so implementations must handle an absent rectangle.
     */
    suspend fun scrollIntoView(localRect: () -> h_2?)

    fun mapLocalRect(
        localRect: h_2
    ): h_2
}
