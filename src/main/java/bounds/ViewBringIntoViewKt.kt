/*
 * Adapts Compose bring-into-view requests to the Android view system: the child's rectangle is
 * shifted into root coordinates, truncated to integer pixels and passed to the hosting view's
 * requestRectangleOnScreen.
 */
package bounds

import android.graphics.Rect
import androidx.compose.ui.geometry.Rect as ComposeRect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

internal fun ComposeRect.toAndroidRect(): Rect = toRect()

/**
 * Each edge is truncated toward zero by toInt, so 10.7 becomes 10.
 */
private fun ComposeRect.toRect(): Rect =
    Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

internal fun bringIntoViewRequester(
    composeView: CompositionLocalConsumerModifierNode
): BringIntoViewRequester {
    return object : BringIntoViewRequester {
        override suspend fun bringChildIntoView(
            childCoordinates: LayoutCoordinates,
            boundsProvider: () -> ComposeRect?
        ) {
            val view = composeView.currentValueOf(LocalView)
            val offsetToAddBack = childCoordinates.positionInRoot()
            // A null rectangle from the provider skips the request; false lets the view scroll
            // with animation rather than immediately.
            boundsProvider.invoke()?.translate(offsetToAddBack)?.let {
                view.requestRectangleOnScreen(it.toAndroidRect(), false)
            }
        }
    }
}
