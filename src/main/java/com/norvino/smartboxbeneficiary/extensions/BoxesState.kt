package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.box.UserData
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager

import java.util.SortedMap

fun BoxesState.updateWithBoxesFromStorage(): SortedMap<String, Box> {

    val user = AuthenticationInfo.getLocalAuthenticationInfo()
    // With override set, an empty or missing stored list removes every box from state.
    return updatedBoxes(
        otherBoxes = *UserData.getLocalUserData(user.email ?: "", LanguageManager.getLocationString()).boxes?.toTypedArray() ?: emptyList<Box>().toTypedArray(),
        override = true
    )
}

/**
 * With override, boxes whose ids are absent from otherBoxes are dropped first. Each incoming box
 * then merges into the entry with its id or is added, and the result is written to storage on
 * every call.
 */
fun BoxesState.updatedBoxes(vararg otherBoxes: Box, override: Boolean = false, flags: Int = 0): SortedMap<String, Box> {
    var boxes = boxes

    if (override) {

        val otherBoxesIds = otherBoxes.map { it.id }
        boxes = boxes
            .filterKeys { otherBoxesIds.contains(it) }.toSortedMap()
    }

    otherBoxes.forEach {
        // A repeated id in otherBoxes merges onto the box built from its earlier occurrence.
        val mergedBox = boxes[it.id]?.merge(it, flags) ?: it
        boxes = (boxes + (it.id to mergedBox)).toSortedMap()
    }

    updateUserBoxesOnStorage(boxes.values.toList())

    return boxes
}

fun BoxesState.updateUserBoxesOnStorage(boxes: List<Box>) {
    Log.d("BoxesStateExt", "updateUserBoxesOnStorage ${boxes}")
    val user = AuthenticationInfo.getLocalAuthenticationInfo()
    UserData.updateUserData(
        user.email ?: "",
        LanguageManager.getLocationString(),
        UserData.getUserDataUpdated(
            email = user.email ?: "",
            currentLanguage = mainStore.state.settings.currentLanguage,
            boxes = boxes
        )
    )
    val test = NorvinoPreferenceManager.getDefaultSharedPreferences().getString(user.email, "")
    Log.d("BoxesStateExt", test ?: "")
}


fun BoxesState.findBox(boxId: String): Box? = boxes[boxId]

fun BoxesState.hadNetworkError() = clearOfflineBottomBar

fun BoxesState.hasCurrentBox() = currentBoxId != null
fun BoxesState.getCurrentBox(): Box? = currentBoxId?.let(boxes::get)

/**
 * A temp box whose id is null counts as absent.
 */
fun BoxesState.hasTempBox() = tempBox?.id != null


fun BoxesState.hasCurrentActivity() = currentActivityId != null

fun BoxesState.hasCurrentExperienceIndex() = currentExperienceIndex != null
