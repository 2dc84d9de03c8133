/*
 * Reacts to box updates by adding a connectivity view behaviour to the activity once the box has
 * activities. It takes the view model's first navigation behaviour and first connectivity
 * behaviour and passes both through multipleLet to build the view behaviour.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import androidx.lifecycle.Observer
import com.norvino.smartboxbeneficiary.extensions.hasActivities
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ConnectivityViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

internal class BehavioursObserver(private val activity: BoxDetailsActivity) : Observer<Box?> {

    override fun onChanged(it: Box?) {
        // A null box, or one without activities, changes nothing.
        it?.takeIf { it.hasActivities() }?.let {
            // firstOrNull yields null rather than throwing when the model holds no behaviour of
            // that type.
            val navigationBehaviour =
                    activity.model.behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            val connectivity =
                    activity.model.behaviours.filterIsInstance<ConnectivityBehaviour>().firstOrNull()
            multipleLet(navigationBehaviour, connectivity) { navigation, connectivity ->
                ConnectivityViewBehaviour(activity, connectivity, navigation)
                        .let { activity.addBehaviour(it, 0) }
            }
        }
    }

}
