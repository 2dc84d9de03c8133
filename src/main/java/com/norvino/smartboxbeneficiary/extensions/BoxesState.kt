/*
 * Extension functions on BoxesState that build new maps of boxes keyed by box id, keep the user's
 * boxes in local storage, and answer small queries about the current box, activity and temporary
 * box. updatedBoxes merges incoming boxes into the state's map and writes the result to storage
 * under the signed-in user's email and location string. The reducer-facing functions each build a
 * helper from state.reducers with the receiver state and call it with their arguments.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.UserData
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.state.reducers.BoxesReducerReduceLambda9
import com.norvino.smartboxbeneficiary.state.reducers.ClearBoxActivities
import com.norvino.smartboxbeneficiary.state.reducers.MarkActivityCalled
import com.norvino.smartboxbeneficiary.state.reducers.MarkActivityViewed
import com.norvino.smartboxbeneficiary.state.reducers.MergeTemporaryBox
import com.norvino.smartboxbeneficiary.state.reducers.RestoreCalledViewedActivities
import com.norvino.smartboxbeneficiary.state.reducers.UpdateActivityInBoxes
import com.norvino.smartboxbeneficiary.state.reducers.UpdateActivityInCurrentBox
import com.norvino.smartboxbeneficiary.state.reducers.UpdateActivityReviews
import com.norvino.smartboxbeneficiary.state.reducers.UpdateBoxBookings
import com.norvino.smartboxbeneficiary.state.reducers.UpdateBoxStatus
import com.norvino.smartboxbeneficiary.state.reducers.UpdateRecentSearches
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager

import java.util.SortedMap

/**
 * Replaces the state's boxes with the ones stored for the current user. Because override is true,
 * ids that are not in storage are dropped, and each stored box is merged into any existing box
 * with that id. If the user has no stored boxes, the array is empty, so the result and the stored
 * list are both empty.
 */
fun BoxesState.updateWithBoxesFromStorage(): SortedMap<String, Box> {

    val user = AuthenticationInfo.getLocalAuthenticationInfo()
    // A null email falls back to an empty string for the storage lookup.
    return updatedBoxes(
        otherBoxes = *UserData.getLocalUserData(user.email ?: "", LanguageManager.getLocationString()).boxes?.toTypedArray() ?: emptyList<Box>().toTypedArray(),
        override = true
    )
}

/**
 * Returns a new sorted map and leaves the state's map as it is. Example: with state {a, b} and
 * otherBoxes [b', c], the result is {a, b merged with b', c}. With override set, a is dropped
 * first, giving {b merged with b', c}. excludePrices is passed on to Box.merge unchanged.
 */
fun BoxesState.updatedBoxes(vararg otherBoxes: Box, override: Boolean = false, excludePrices: Int = 0): SortedMap<String, Box> {
    var boxes = boxes

    if (override) {

        val otherBoxesIds = otherBoxes.map { it.id }
        boxes = boxes
            .filterKeys { otherBoxesIds.contains(it) }.toSortedMap()
    }

    otherBoxes.forEach {
        // A box with no counterpart is added as is. If the same id appears again in otherBoxes,
        // that box merges into the result of the earlier one.
        val mergedBox = boxes[it.id]?.merge(it, excludePrices) ?: it
        // Sorting again after each insert keeps the result ordered by id.
        boxes = (boxes + (it.id to mergedBox)).toSortedMap()
    }

    // Storage is written on every call, even when otherBoxes is empty.
    updateUserBoxesOnStorage(boxes.values.toList())

    return boxes
}

/**
 * Builds the stored record from the given list and the current language in mainStore settings,
 * using an empty string when no language is set.
 */
fun BoxesState.updateUserBoxesOnStorage(boxes: List<Box>) {
    Log.d("BoxesStateExt", "updateUserBoxesOnStorage ${boxes}")
    val user = AuthenticationInfo.getLocalAuthenticationInfo()
    UserData.updateUserData(
        user.email ?: "",
        LanguageManager.getLocationString(),
        UserData.getUserDataUpdated(
            email = user.email ?: "",
            language = mainStore.state.settings.getCurrentLanguage().orEmpty(),
            boxes = boxes
        )
    )
    // Reads back the preference stored under the email key only so it can be logged.
    val test = NorvinoPreferenceManager.getDefaultSharedPreferences().getString(user.email, "")
    Log.d("BoxesStateExt", test ?: "")
}


fun BoxesState.findBox(boxId: String): Box? = boxes[boxId]

/**
 * Network errors are reported through the clearOfflineBottomBar flag.
 */
fun BoxesState.hadNetworkError() = clearOfflineBottomBar

fun BoxesState.hasCurrentBox() = currentBoxId != null
/**
 * Null when no current box id is set or when that id is not in the map.
 */
fun BoxesState.getCurrentBox(): Box? = currentBoxId?.let(boxes::get)

/**
 * The same box as getCurrentBox, for callers that read it as a property.
 */
@get:JvmName("currentBox")
val BoxesState.currentBox: Box?
    get() = getCurrentBox()

/**
 * A temporary box counts only if it exists and its id is non-null.
 */
fun BoxesState.hasTempBox() = tempBox?.id != null


fun BoxesState.hasCurrentActivity() = currentActivityId != null

fun BoxesState.hasCurrentExperienceIndex() = currentExperienceIndex != null

// The reducer's box updates below return the new boxes map; the work is done by the helpers in
// state.reducers.

fun BoxesState.registeredBox(box: Box, registered: Box): SortedMap<String, Box> =
    MergeTemporaryBox(this)(box, registered)

fun BoxesState.cleanUpCurrentBox(box: Box?): SortedMap<String, Box> = ClearBoxActivities(this)(box)

/**
 * This overload updates one activity in the current box, unlike the vararg updatedBoxes, which
 * merges whole boxes.
 */
fun BoxesState.updatedBoxes(activityId: String, activity: Activity): SortedMap<String, Box> =
    UpdateActivityInCurrentBox(this)(activityId, activity)

fun BoxesState.addedActivityToBoxes(activity: Activity): SortedMap<String, Box> = UpdateActivityInBoxes(this)(activity)

fun BoxesState.updatedReviews(
    activityId: String,
    reviews: ActivityReviewsInformation?,
    mostRecentReviews: ActivityReviewsInformation?
): SortedMap<String, Box> = UpdateActivityReviews(this)(activityId, reviews, mostRecentReviews)

fun BoxesState.boxStatusUpdated(boxId: String, status: Box.Status): SortedMap<String, Box> =
    UpdateBoxStatus(this)(boxId, status)

fun BoxesState.bookingUpdated(boxId: String, booking: CurrentActivityBooking?): SortedMap<String, Box> =
    UpdateBoxBookings(this)(boxId, booking)

fun BoxesState.addedRecentSearches(boxId: String, filterInformation: FilterInformation): SortedMap<String, Box> =
    UpdateRecentSearches(this)(boxId, filterInformation)

/**
 * Unlike addedRecentSearches, clearing goes through BoxesReducerReduceLambda9, which takes only
 * the box id.
 */
fun BoxesState.clearedRecentSearches(boxId: String): SortedMap<String, Box> = BoxesReducerReduceLambda9(this)(boxId)

fun BoxesState.viewedActivitiesUpdated(activityId: String): SortedMap<String, Box> = MarkActivityViewed(this)(activityId)

fun BoxesState.calledActivitiesUpdated(activityId: String): SortedMap<String, Box> = MarkActivityCalled(this)(activityId)

/**
 * Takes no arguments, so the helper works from the receiver state alone.
 */
fun BoxesState.calledViewedActivitiesRetrieved(): SortedMap<String, Box> = RestoreCalledViewedActivities(this)()
