/*
 * Base factory that wraps the view model's NavigationBehaviour in a NavigationViewBehaviour for a
 * FragmentActivity, passing along the optional ScreenEvent callback. Subclasses narrow the
 * activity type and reuse the stored function.
 */
package com.norvino.smartboxbeneficiary.views.base.behavioursFactory

import androidx.fragment.app.FragmentActivity
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

open class NavigationBehaviourFactory(
    open val activity: FragmentActivity,
    val function: ((ScreenEvent) -> Boolean)? = null
) : ActivityBehaviourFactory {

    override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
        // Throws when no NavigationBehaviour is present, and any after the first are ignored.
        val navigation = behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            ?: throw RuntimeException("Missing Navigation")

        return listOf(NavigationViewBehaviour(activity, navigation, function))
    }
}
