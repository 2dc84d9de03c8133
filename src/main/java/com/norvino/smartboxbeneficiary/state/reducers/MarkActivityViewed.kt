/*
 * Marks an activity of the current box as viewed and keeps it at the front of that box's viewed
 * list, which holds at most five entries. It then saves the whole box map as JSON in shared
 * preferences under the current box id. The returned map is state.boxes, changed in place.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

import java.util.SortedMap

internal class MarkActivityViewed(
    private val state: BoxesState,
) : Function1<String, SortedMap<String, Box>> {
    override operator fun invoke(activityId: String): SortedMap<String, Box> {
        val boxes = state.boxes
        // A match that is not an Activity gives null and leaves everything unchanged, but when no
        // activity has this id, first throws.
        val activity =
            boxes[state.currentBoxId]?.activities!!.first { activity -> activity.id == activityId } as? Activity
        if (activity != null) {
            activity.viewed = true
            // Called activities stay out of the viewed list and nothing is saved, though the
            // viewed flag is already set in memory.
            if (boxes[state.currentBoxId]?.calledActivities!!.contains(activity)) {
                return boxes
            }

            if (!boxes[state.currentBoxId]?.viewedActivities!!.contains(activity)) {
                // When the list is full, the oldest (last) entry is dropped so the size stays at
                // five.
                if (boxes[state.currentBoxId]?.viewedActivities!!.size == 5) {
                    boxes[state.currentBoxId]?.viewedActivities?.removeLast()
                }
                boxes[state.currentBoxId]?.viewedActivities?.addFirst(activity)
            } else {
                boxes[state.currentBoxId]?.viewedActivities?.remove(activity)
                boxes[state.currentBoxId]?.viewedActivities?.addFirst(activity)
            }

            val type = Types.newParameterizedType(Map::class.java, String::class.java, Box::class.java)
            val newValue = Serializer.moshi.adapter<Map<String, Box>>(type).toJson(boxes)
            val mapOfActivities = NorvinoPreferenceManager.defaultSharedPreferences
            val editor = mapOfActivities.edit()
            editor.putString(state.currentBoxId, newValue)
            editor.commit()
        }
        return boxes
    }

}
