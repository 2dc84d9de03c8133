package bounds

import androidx.compose.ui.geometry.Rect

/**
 * Unlike BringIntoViewRequester, this takes a fixed rectangle, not child coordinates and a
 * provider.
 */
interface RectRequester {
    /**
     * Bring [rect] into view.
     * */
    suspend fun bringIntoView(
        rect: Rect
    )
}
