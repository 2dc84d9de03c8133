/*
 * Returns the activity only once the map-ready flag is true, and null before that, so callers get
 * nothing to draw until the map can show it.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import androidx.arch.core.util.Function
import com.norvino.smartboxbeneficiary.state.states.Activity
import kotlin.Pair

internal object InformationToShowOnMapMapper : Function<Pair<Activity, Boolean>, Activity> {
    override fun apply(pair: Pair<Activity, Boolean>): Activity? {
        val (activity, isMapReady) = pair
        return if (isMapReady) {
            activity
        } else {
            null
        }
    }
}
