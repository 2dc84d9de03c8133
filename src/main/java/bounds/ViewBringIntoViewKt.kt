package bounds

import android.graphics.Rect
import androidx.compose.ui.geometry.Rect as h_2
import androidx.compose.ui.layout.LayoutCoordinates as s_2
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

internal fun h_2.toAndroidRect(): Rect = toRect()

/**
 * Android Rect takes left, top, right and bottom as whole pixels; toInt truncates, so 10.7 becomes
 * 10.
 */
private fun h_2.toRect(): Rect =
    Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

internal fun bringIntoViewRequester(
    composeView: CompositionLocalConsumerModifierNode
): BringIntoViewRequester {
    return object : BringIntoViewRequester {
        override suspend fun bringChildIntoView(
            childCoordinates: s_2,
            boundsProvider: () -> h_2?
        ) {
            val view = composeView.currentValueOf(LocalView)
            val offsetToAddBack = childCoordinates.positionInRoot()
            // When the provider returns null, no rectangle is requested.
            boundsProvider.invoke()?.translate(offsetToAddBack)?.let {
                // false lets the view scroll non-immediately, for example with animation.
                view.requestRectangleOnScreen(it.toAndroidRect(), false)
            }
        }
    }
}
