/*
 * Lets the activity, its favourite flag and its similarActivityTop value through as a Triple only
 * when the map is ready. Before that it returns null, so nothing reaches the map until it can
 * display something.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import androidx.arch.core.util.Function
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import kotlin.Triple

internal object ActivityToShowOnMapMapper : Function<Quadruple<Activity, Boolean, Boolean, Float>, Triple<Activity, Boolean, Float>> {
    override fun apply(quadruple: Quadruple<Activity, Boolean, Boolean, Float>): Triple<Activity, Boolean, Float>? {
        val (activity, mapReady, isActivityFavourite, similarActivityTop) = quadruple

        return if (mapReady) {
            Triple(activity, isActivityFavourite, similarActivityTop)
        } else {
            null
        }
    }
}
