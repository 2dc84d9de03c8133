package bounds

import androidx.compose.ui.geometry.Rect as h_2

/**
 * Unlike BringIntoViewRequester, this takes a fixed rectangle, not child coordinates and a
 * provider.
 */
interface RectRequester {
    /**
     * Bring [rect] into view.
     * */
    suspend fun bringIntoView(
        rect: h_2
    )
}
