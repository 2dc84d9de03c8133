/*
 * Declares scrolling a lazily supplied local rectangle into view and mapping local rectangles.
 */
package bounds

import androidx.compose.ui.geometry.Rect

interface ScrollableBoundsNode {

    suspend fun scrollIntoView(localRect: () -> Rect?)

    fun mapLocalRect(
        localRect: Rect
    ): Rect
}
