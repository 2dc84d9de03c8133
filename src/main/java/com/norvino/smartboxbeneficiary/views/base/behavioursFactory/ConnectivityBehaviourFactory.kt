/*
 * Builds the activity behaviours for an AppCompatActivity that needs navigation and, optionally,
 * connectivity handling. It keeps the parent factory's stored activity and callback but returns a
 * list that may hold a connectivity view behaviour ahead of the navigation one.
 */
package com.norvino.smartboxbeneficiary.views.base.behavioursFactory

import androidx.appcompat.app.AppCompatActivity
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ConnectivityViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

class ConnectivityBehaviourFactory(
    override val activity: AppCompatActivity,
    function: ((ScreenEvent) -> Boolean)? = null
) : NavigationBehaviourFactory(activity, function) {

    override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
        val activityBehaviours = mutableListOf<ActivityBehaviour>()

        // A NavigationBehaviour is required: with none in the input this throws, and with several
        // only the first is used.
        val navigation = behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            ?: throw RuntimeException("Missing Navigation")

        // Optional, so when it is absent the result has only one item.
        behaviours.filterIsInstance<ConnectivityBehaviour>().firstOrNull()?.let {
            activityBehaviours.add(ConnectivityViewBehaviour(activity, it, navigation))
        }

        // Added last, so for input [connectivity c, navigation n] the result is
        // [ConnectivityViewBehaviour(c, n), NavigationViewBehaviour(n)].
        activityBehaviours.add(NavigationViewBehaviour(activity, navigation, function))

        return activityBehaviours.toList()
    }
}
