/*
 * Builds activity behaviours for a NavigationDrawerActivity: an optional connectivity view
 * behaviour followed by a navigation drawer view behaviour. It extends NavigationBehaviourFactory
 * for the stored activity and callback, but it never creates a plain NavigationViewBehaviour.
 */
package com.norvino.smartboxbeneficiary.views.base.behavioursFactory

import androidx.appcompat.app.AppCompatActivity
import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ConnectivityViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationDrawerViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

class NavigationConnectivityBehaviourFactory(
    override val activity: NavigationDrawerActivity<*>,
    function: ((ScreenEvent) -> Boolean)? = null
) : NavigationBehaviourFactory(activity, function) {

    override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
        val activityBehaviours = mutableListOf<ActivityBehaviour>()

        // Required: a missing navigation throws, and only the first match is used.
        val navigation = behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            ?: throw RuntimeException("Missing Navigation")

        behaviours.filterIsInstance<ConnectivityBehaviour>().firstOrNull()?.let {
            // The cast needs the drawer activity to be an AppCompatActivity at runtime, or it
            // throws ClassCastException. The same NavigationBehaviour is shared with the drawer
            // behaviour below.
            activityBehaviours.add(ConnectivityViewBehaviour(activity as AppCompatActivity, it, navigation))
        }

        activityBehaviours.add(NavigationDrawerViewBehaviour(activity, navigation, function))

        return activityBehaviours.toList()
    }
}
