package app.screens

import android.app.Activity
import android.net.Uri
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.IRouteCommand
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSettingsCommand
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/** The program's home screen. */
class HomeScreen(activity: Activity) : IRouteCommand by OpenHomepageCommand(activity)

/** The details of an activity of the box the user has open. */
class DetailScreen(activity: Activity, id: String) : IRouteCommand by OpenActivityDetailCommand(
    activity,
    FullActivityId(mainStore.state.boxes.currentBoxId.orEmpty(),
        mainStore.state.boxes.boxes[mainStore.state.boxes.currentBoxId]?.productId, id)
)

/** The program's settings. */
class SettingsScreen(activity: Activity) : IRouteCommand by OpenSettingsCommand(activity)

/** The user's account, which the program's settings hold. */
class ProfileScreen(activity: Activity) : IRouteCommand by OpenSettingsCommand(activity)

/** The help pages, in the browser. */
class HelpScreen(activity: Activity) :
    IRouteCommand by OpenActionViewBrowserCommand(activity, Uri.parse(FirebaseRemoteConfiguration.getString("helpWebLink")))

/** Support: the help pages, where the user contacts the team. */
class SupportScreen(activity: Activity) : IRouteCommand by HelpScreen(activity)
