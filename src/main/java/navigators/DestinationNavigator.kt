package navigators

import android.app.Activity
import com.norvino.smartboxbeneficiary.routing.IRouteCommand
import navigationoptions.NavigationOptions

/**
 * Opens a screen that a view model asked for (a dialog event's destination: the route to it from
 * the activity in front), for a result when the options give a request code.
 */
class DestinationNavigator(private val activity: Activity, private val destination: Any) {

    fun navigate(options: NavigationOptions) {
        @Suppress("UNCHECKED_CAST")
        (destination as (Activity) -> IRouteCommand)(activity).navigate(options.requestCode)
    }
}
