/*
 * Maps a rectangle from a source layout's space into this layout's space by shifting it by the
 * source's top-left offset within this layout.
 */
package bounds

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

internal fun LayoutCoordinates.transformRect(
    sourceCoordinates: LayoutCoordinates,
    rect: Rect
): Rect = translateRect(sourceCoordinates, rect)

/**
 * Offsets [rect] by the position of [sourceCoordinates] within this layout.
 */
private fun LayoutCoordinates.translateRect(
    sourceCoordinates: LayoutCoordinates,
    rect: Rect
): Rect {
    // Passing false keeps the bounding box unclipped.
    val relativePoseInLayoutOffset =
        localBoundingBoxOf(sourceCoordinates, false)
            .topLeft

    return rect.translate(relativePoseInLayoutOffset)
}
