/*
 * Opens a URL by passing a UrlRoute, built on the current activity, to Navigator. With no current
 * activity nothing happens.
 */
package app.navigation2

import lifecycle.ActivityProvider

class UrlOpener(private val activityProvider: ActivityProvider) {

    fun openUrl(url: String) {
        activityProvider.currentActivity()?.let { fragment ->
            Navigator.navigate(
                UrlRoute(
                    context = fragment,
                    url = url,
                )
            )
        }
    }
}
