package bounds

import androidx.compose.ui.geometry.Rect as h_2
import androidx.compose.ui.layout.LayoutCoordinates as s_2

/**
 * Brings a region of a child into view.
 **/
interface BringIntoViewRequester {
    /**
     * Bring the rectangle returned by [boundsProvider], given in the space of
     * [childCoordinates], into view.
     */
    suspend fun bringChildIntoView(
        childCoordinates: s_2,
        boundsProvider: () -> h_2?
    )
}
