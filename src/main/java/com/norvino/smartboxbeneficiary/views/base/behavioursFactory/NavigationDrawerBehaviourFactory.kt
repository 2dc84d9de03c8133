/*
 * Standalone counterpart of NavigationBehaviourFactory for NavigationDrawerActivity screens. It
 * wraps the first NavigationBehaviour in a NavigationDrawerViewBehaviour with the optional
 * ScreenEvent callback and adds no connectivity handling.
 */
package com.norvino.smartboxbeneficiary.views.base.behavioursFactory

import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationDrawerViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

open class NavigationDrawerBehaviourFactory(
    open val activity: NavigationDrawerActivity<*>,
    val function: ((ScreenEvent) -> Boolean)? = null
) : ActivityBehaviourFactory {

    override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
        // An input list without a NavigationBehaviour throws here, and for [n1, n2] only n1 is
        // wrapped.
        val navigation = behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            ?: throw RuntimeException("Missing Navigation")

        return listOf(NavigationDrawerViewBehaviour(activity, navigation, function))
    }
}
