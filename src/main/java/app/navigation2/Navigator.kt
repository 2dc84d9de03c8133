package app.navigation2

import com.norvino.smartboxbeneficiary.routing.IRouteCommand

/** Takes a route: starts the screen, or the app, that it stands for. */
object Navigator {
    fun navigate(route: IRouteCommand) = route.navigate()
}
