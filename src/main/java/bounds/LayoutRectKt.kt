package bounds

import androidx.compose.ui.geometry.Rect as h_2
import androidx.compose.ui.layout.LayoutCoordinates as s_2

/**
 * Internal entry point to the private translation below.
 */
internal fun s_2.transformRect(
    sourceCoordinates: s_2,
    rect: h_2
): h_2 = translateRect(sourceCoordinates, rect)

/**
 * Offsets [rect] by the position of [sourceCoordinates] within this layout.
 */
private fun s_2.translateRect(
    sourceCoordinates: s_2,
    rect: h_2
): h_2 {
    val relativePoseInLayoutOffset =
        localBoundingBoxOf(sourceCoordinates, false)
            .topLeft

    // The size is kept; only the position is shifted by the computed offset.
    return rect.translate(relativePoseInLayoutOffset)
}
