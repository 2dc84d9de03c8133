package bounds

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Brings a region of a child into view.
 **/
interface BringIntoViewRequester {
    /**
     * Bring the rectangle returned by [boundsProvider], given in the space of
     * [childCoordinates], into view.
     */
    suspend fun bringChildIntoView(
        childCoordinates: LayoutCoordinates,
        boundsProvider: () -> Rect?
    )
}
