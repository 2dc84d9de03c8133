package bounds

import w1.h_2

interface ScrollableBoundsNode {

    /**
     * localRect may return null, so implementations must handle an absent rectangle.
     */
    suspend fun scrollIntoView(localRect: () -> h_2?)

    fun mapLocalRect(
        localRect: h_2
    ): h_2
}
