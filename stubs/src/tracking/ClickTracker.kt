// Stands in for the new version's click analytics service, a hosted service that cannot be reached
// here: the components clicked go to the device log.
package tracking

import android.util.Log
import com.norvino.smartboxbeneficiary.api.model.Component
import hp.ActionHandler

class ClickTracker : ActionHandler {

    override suspend fun dispatchComponent(component: Component) {
        Log.d("ClickTracker", "click ${component.name}")
    }
}
