package bounds

import k2.s_2
import w1.h_2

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
