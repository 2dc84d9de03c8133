package app.navigation2

import android.app.Activity
import android.content.Context
import com.norvino.smartboxbeneficiary.routing.IRouteCommand
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand

/** A screen of this app, started from the given context (the program's OpenActivityCommand). */
open class ActivityRoute<T>(activityClass: Class<T>, context: Context) :
    OpenActivityCommand<T>(activityClass, context)

/** A web address, opened by the app that views it (the program's OpenActionViewBrowserCommand). */
class UrlRoute(context: Activity, url: String) : IRouteCommand by OpenActionViewBrowserCommand(context, url)

/** Shows that this version of the app must be updated before it can be used. */
interface ForceUpdateNavigation {
    fun navigateToForceUpdate()
}
