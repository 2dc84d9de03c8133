package bounds

import android.graphics.Rect
import androidx.compose.ui.platform.c1_2
import k2.s_2
import k2.t_2
import m2.i_2
import w1.h_2

internal fun h_2.toAndroidRect(): Rect = toRect()

/**
 * Android Rect takes left, top, right and bottom as whole pixels; toInt truncates, so 10.7 becomes
 * 10.
 */
private fun h_2.toRect(): Rect =
    Rect(i().toInt(), l().toInt(), j().toInt(), e().toInt())

internal fun bringIntoViewRequester(
    composeView: m2.h_2
): BringIntoViewRequester {
    return object : BringIntoViewRequester {
        override suspend fun bringChildIntoView(
            childCoordinates: s_2,
            boundsProvider: () -> h_2?
        ) {
            val view = i_2.a(composeView, c1_2.k())
            val offsetToAddBack = t_2.e(childCoordinates)
            // When the provider returns null, no rectangle is requested.
            boundsProvider.invoke()?.u(offsetToAddBack)?.let {
                // false lets the view scroll non-immediately, for example with animation.
                view.requestRectangleOnScreen(it.toAndroidRect(), false)
            }
        }
    }
}
