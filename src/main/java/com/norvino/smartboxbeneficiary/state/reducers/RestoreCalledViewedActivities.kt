/*
 * Reloads the called and viewed activity lists that the marking reducers saved. It reads the JSON
 * box map stored under the current box id, parses it, and copies that box's lists into the
 * matching box of state.boxes. The lists are refilled in place, so the returned map is state.boxes
 * itself.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

import java.util.SortedMap

internal class RestoreCalledViewedActivities(
    private val state: BoxesState
) : Function0<SortedMap<String, Box>> {
    override fun invoke(): SortedMap<String, Box> {
        // retrieve input value from shared preferences
        val boxes = state.boxes
        val type = Types.newParameterizedType(Map::class.java, String::class.java, Box::class.java)
        val mapOfActivities = NorvinoPreferenceManager.defaultSharedPreferences
        // A missing key yields "{}", which parses to an empty map, so nothing is restored.
        val activitiesJson = mapOfActivities.getString(state.currentBoxId, "{}")

        var map: Map<String, Box>? = null
        if (!activitiesJson.isNullOrEmpty()) {
            try {
                map = Serializer.moshi.adapter<Map<String, Box>>(type).fromJson(activitiesJson)
            } catch (e: Throwable) {
                Log.e(
                    "BoxesReducer",
                    "There was an error in de-serializing retrieveCalledViewedActivities. mapOfActivities($activitiesJson)",
                    e
                )
            }
        }

        if (map != null && map.isNotEmpty()) {
            // Each list is replaced only when its stored copy is non-empty. Using clear plus
            // addAll keeps the existing collection object.
            if (map[state.currentBoxId]?.calledActivities!!.isNotEmpty()) {
                boxes[state.currentBoxId]?.calledActivities?.clear()
                boxes[state.currentBoxId]?.calledActivities?.addAll(map[state.currentBoxId]!!.calledActivities)
            }
        }

        if (map != null && map.isNotEmpty()) {
            // Here, a missing stored box or list simply skips the restore.
            if (map[state.currentBoxId]?.viewedActivities?.isNotEmpty() == true) {
                boxes[state.currentBoxId]?.viewedActivities?.clear()
                boxes[state.currentBoxId]?.viewedActivities?.addAll(map[state.currentBoxId]!!.viewedActivities)
            }
        }
        return boxes
    }
}
