package navigation

import androidx.annotation.StringRes
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig

/**
 * Opens the web page at [url] in the app's web view, signed in when [needsAuthentication]; [title]
 * names the page for the analytics.
 */
fun Navigator.navigateTo(url: String, @StringRes title: Int, needsAuthentication: Boolean) = navigate { activity ->
    OpenWebViewActivityCommand(activity, WebviewConfig(url, needsAuthentication), activity.getString(title))
}
