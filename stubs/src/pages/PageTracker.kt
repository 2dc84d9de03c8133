// Stands in for the new version's page analytics service, a hosted service that cannot be reached
// here: the pages viewed go to the device log.
package pages

import android.util.Log
import hp.ActionHandler

class PageTracker : ActionHandler {

    override suspend fun dispatchName(name: String) {
        Log.d("PageTracker", "page view $name")
    }
}
