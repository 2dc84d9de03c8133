package bounds

import k2.s_2
import w1.h_2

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
        O(sourceCoordinates, false)
            .m()

    // The size is kept; only the position is shifted by the computed offset.
    return rect.u(relativePoseInLayoutOffset)
}
