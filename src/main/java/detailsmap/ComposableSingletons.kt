/*
 * Holds composable lambdas as fields of one object, so each is built once and the same instance is
 * reused on every recomposition. Three draw a single icon with no content description, which
 * screen readers skip. The last renders ActivityDetailsMap with fixed data.
 */
package detailsmap

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.flags.DrawableResources
import com.google.android.gms.maps.model.LatLng
import mapmodel.ActivityMapInfo
import theme.AppTheme

object ComposableSingletons {
    /**
     * Both pin icons are tinted with Color.f(), while the back arrow takes its tint from
     * AppTheme.iconTint().
     */
    val houseIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableResources.ic_pin_location_house_png),
            contentDescription = null,
            tint = Color.f()
        )
    }
    val centerIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableResources.ic_center_location),
            contentDescription = null,
            tint = Color.f()
        )
    }
    val backArrowLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableResources.ic_arrow_left),
            contentDescription = null,
            tint = AppTheme.iconTint()
        )
    }
    /**
     * Every click callback is empty, so taps on website, navigate or call do nothing.
     */
    val mapPreviewLambda: @Composable () -> Unit = {
        ActivityDetailsMap(
            organization = ActivityMapInfo(
                name = "Sample Manor",
                address = "1 Example Street, Sampletown, 00000, Sample Region",
                coordinates = LatLng(0.0, 0.0)
            ),
            onWebsiteClicked = {},
            onNavigateClicked = {},
            onCallClicked = {}
        )
    }
}
