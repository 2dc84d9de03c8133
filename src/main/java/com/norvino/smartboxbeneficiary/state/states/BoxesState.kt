/*
 * Holds the boxes part of the ReKotlin state: current selections, loading and error flags, a
 * temporary box and a saved layoutManagerState. boxes is a SortedMap, so it iterates in String key
 * order, and the three var flags can change without copy().
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable

import com.norvino.smartboxbeneficiary.errors.AppError

import java.util.SortedMap

import tw.geothings.rekotlin.StateType

data class BoxesState(
    val currentBoxId: String? = null,
    val currentActivityId: String? = null,
    val currentExperienceIndex: Long? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val boxes: SortedMap<String, Box> = sortedMapOf(),
    val tempBox: Box? = null,
    val layoutManagerState: Parcelable? = null,
    var boxesRetrieved: Boolean = false,
    var refresh: Boolean = false,
    var clearOfflineBottomBar: Boolean = false
) : StateType {

    companion object {
        const val TAG = "BoxesState"

    }

}
