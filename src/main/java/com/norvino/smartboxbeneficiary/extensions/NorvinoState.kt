/*
 * Derives values from the app's NorvinoState and, in the update checks, moves the store toward a
 * wanted box and activity. Activity lookups search the current box's activities, then its called
 * and viewed lists. The box and activity checks each start at most one step (a remote fetch, a
 * dispatched action or a load) and return false, and they return true only once the state already
 * matches. isCurrentInfoUpdated checks the box before the activity.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.extensions.models.isCompleted
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.AuthenticationState
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.getKoin

private const val TAG = "NorvinoStateExt"

val NorvinoState.currentActivity: Activity?
    get() = this.boxes.currentActivityId?.let { getActivity(it) }

fun NorvinoState.getActivity(currentActivityId: String?): Activity? {
    val currentBox = this.boxes.currentBox
    // The lambda's parameters are non-null, so it runs only when both the box activities and the
    // id are present. Entries that are not Activity are filtered out before the id is matched.
    return multipleLet(currentBox?.activities, currentActivityId) { activities: List<BaseActivity>, activityId: String ->
        activities
            .filterIsInstance<Activity>()
            .firstOrNull { activity -> activity.id == activityId }
    }
}

fun NorvinoState?.getSelfRedeemActivity(activityId: String): Activity? =
    this?.let { it.getActivity(activityId) ?: it.getCalledActivity(activityId) ?: it.getViewedActivity(activityId) }

private fun NorvinoState.getCalledActivity(activityId: String): Activity? {
    return this.boxes.currentBox?.calledActivities?.filterIsInstance<Activity>()?.firstOrNull { it.id == activityId }
}

private fun NorvinoState.getViewedActivity(activityId: String): Activity? {
    return this.boxes.currentBox?.viewedActivities?.filterIsInstance<Activity>()?.firstOrNull { it.id == activityId }
}

val NorvinoState.registeredBoxOrTemp: Box?
    get() {
        // Picks the current box when this holds and the temp box otherwise, then logs the choice.
        val useCurrent = this.shouldUseRegisteredBoxOrTemp()
        val byBuild: Box? = if (useCurrent) this.boxes.currentBox else this.boxes.tempBox
        Log.v(TAG, "Using ${if (useCurrent) "current box" else "temp box"} -> $byBuild")

        return byBuild
    }

/**
 * A null state, authentication or flag counts as not in retail mode.
 */
fun NorvinoState?.isInRetailMode(): Boolean = this?.authentication?.isRetailMode ?: false

val NorvinoState?.isNotInRetailMode: Boolean
    get() = this?.authentication?.isRetailMode?.not() ?: true

/**
 * With a null state or authentication, both isNotLoggedIn and isLoggedIn are false.
 */
val NorvinoState?.isNotLoggedIn: Boolean
    get() = this?.authentication?.status == AuthenticationState.Status.NOT_LOGGED_IN

val NorvinoState?.isLoggedIn: Boolean
    get() = this?.authentication?.status == AuthenticationState.Status.LOGGED_IN

fun NorvinoState.isCurrentInfoUpdated(fullActivityId: FullActivityId, tag: String? = TAG): Boolean {
    // && short-circuits, so the activity check and its side effects run only after the box check
    // returns true.
    return isCurrentBoxUpdated(fullActivityId.boxId, tag) && isCurrentActivityUpdated(fullActivityId.activityId, tag)
}

fun NorvinoState.isCurrentBoxUpdated(boxId: String, tag: String? = TAG): Boolean {
    val currentBox = boxes.boxes[boxId]
    if (currentBox == null) {
        // An empty map means no boxes are loaded yet. A remote retrieval is started, its result is
        // only logged, and the method returns false. A non-empty map without this id throws.
        if (boxes.boxes.isEmpty()) {
            val boxesService = NorvinoApplication.instance.getKoin().get<BoxesService>()
            boxesService.retrieveRemoteBoxesInformation()
                .subscribeBy(
                    onError = { error -> tag?.let { Log.i(it, "Boxes retrieval failed.", error) } },
                    onSuccess = { boxes -> tag?.let { Log.i(it, "Boxes retrieval successfully completed. boxes($boxes)") } }
                )
        } else {
            throw Exception("Box not found")
        }
    } else {
        // True only when the box is already current and has an activities list, even an empty one.
        return if (boxes.currentBoxId != boxId) {
            tag?.let { Log.d(it, "UpdateCurrentBox box($currentBox)") }
            mainStore.dispatch(BoxesActions.UpdateCurrentBox(currentBox))
            return false
        } else if (currentBox.activities == null) {
            currentBox.getActivitiesForBox(tag)
            return false
        } else {
            true
        }
    }

    return false
}

fun NorvinoState.isCurrentActivityUpdated(activityId: String, tag: String? = null): Boolean {
    // Needs a current box, and !! throws when there is none. newActivity comes from this state
    // snapshot, before any dispatch below.
    val currentBox = this.boxes.currentBox!!
    val currentActivityId = this.boxes.currentActivityId
    val newActivity = this.getActivity(activityId)

    // Steps run in order: load activities, select the activity, then fetch details. A missing or
    // completed activity counts as up to date.
    return when {
        currentBox.activities == null -> {
            currentBox.getActivitiesForBox(tag)
            false
        }
        currentActivityId != activityId -> {
            this.setActivityId(activityId, tag)
            false
        }
        newActivity == null || newActivity.isCompleted() -> {
            true
        }
        else -> {
            currentBox.getActivityDetails(activityId, tag)
            false
        }
    }
}

fun NorvinoState.setActivityId(activityId: String, tag: String? = null) {
    tag?.let { Log.v(it, "setting ActivityId $activityId") }
    mainStore.dispatch(BoxesActions.SetCurrentActivityId(activityId))
}

fun NorvinoState.currentBoxHasActivities(): Boolean = !this.boxes.currentBox?.activities.isNullOrEmpty()

/**
 * Returns true when the current box should be used instead of the temp box: there is a current box,
 * the temp box (if it has an id) refers to the current box, its status differs from the current box's
 * and the current box is registered.
 */
private fun NorvinoState.shouldUseRegisteredBoxOrTemp(): Boolean {
    return when {
        // Example: with no temp box, its id and status are both null, so a REGISTERED current box
        // makes this true.
        this.boxes.hasCurrentBox() &&
                (this.boxes.tempBox?.id == null || this.boxes.tempBox?.id == this.boxes.currentBoxId) &&
                this.boxes.tempBox?.status != this.boxes.currentBox?.status &&
                this.boxes.currentBox?.status == Box.Status.REGISTERED -> {
            true
        }
        else -> {
            false
        }
    }
}
