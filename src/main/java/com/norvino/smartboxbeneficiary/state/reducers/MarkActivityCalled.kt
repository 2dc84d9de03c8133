/*
 * Marks an activity of the current box as called and moves it to the front of that box's called
 * list, which holds at most five entries. It then saves the whole box map as JSON in shared
 * preferences under the current box id. All changes are made in place, so the returned map is
 * state.boxes itself.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

import java.util.SortedMap

internal class MarkActivityCalled(
    private val state: BoxesState
) : Function1<String, SortedMap<String, Box>> {
    override operator fun invoke(activityId: String): SortedMap<String, Box> {
        val boxes = state.boxes
        // Throws if the current box is missing, if no activity has this id, or if the match is not
        // an Activity.
        val activity = boxes[state.currentBoxId]?.activities!!.first { activity -> activity.id == activityId } as Activity
        activity.viewed = false
        activity.called = true
        // A newly called activity leaves the viewed list. When five called entries exist, the last
        // one is dropped first, so [A, B, C, D, E] plus F gives [F, A, B, C, D].
        if (!boxes[state.currentBoxId]?.calledActivities!!.contains(activity)) {
            if (boxes[state.currentBoxId]?.calledActivities!!.size == 5) {
                    boxes[state.currentBoxId]?.calledActivities?.removeLast()
            }
            if (boxes[state.currentBoxId]?.viewedActivities!!.contains(activity)) {
                boxes[state.currentBoxId]?.viewedActivities?.remove(activity)
            }
            boxes[state.currentBoxId]?.calledActivities?.addFirst(activity)
        } else {
            // An activity that was already called moves to the front, and the list size stays the
            // same.
            boxes[state.currentBoxId]?.calledActivities?.remove(activity)
            boxes[state.currentBoxId]?.calledActivities?.addFirst(activity)
        }
        val type = Types.newParameterizedType(Map::class.java, String::class.java, Box::class.java)
        val newValue = Serializer.moshi.adapter<Map<String, Box>>(type).toJson(boxes)
        val mapOfActivities = NorvinoPreferenceManager.defaultSharedPreferences
        val editor = mapOfActivities.edit()
        editor.putString(state.currentBoxId, newValue).commit()
        editor.commit()
        return boxes
    }

}
