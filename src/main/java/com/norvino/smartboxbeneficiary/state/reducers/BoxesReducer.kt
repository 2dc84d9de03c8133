/*
 * Computes the next boxes slice of a ReKotlin store from an incoming action and the previous
 * state, which is replaced by a fresh BoxesState when null. Each branch builds a new state with
 * copy, and most of them hand the change to the boxes map off to BoxesState extension helpers.
 * Start and End actions come in pairs. A start action clears error, sometimes sets isLoading and
 * may register a named request through BoxesActions.startRequest, and the matching end action
 * closes the same name and then stores either the error or the merged payload. Successful activity
 * and review updates also flip refresh.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.addedActivityToBoxes
import com.norvino.smartboxbeneficiary.extensions.addedRecentSearches
import com.norvino.smartboxbeneficiary.extensions.bookingUpdated
import com.norvino.smartboxbeneficiary.extensions.boxStatusUpdated
import com.norvino.smartboxbeneficiary.extensions.calledActivitiesUpdated
import com.norvino.smartboxbeneficiary.extensions.calledViewedActivitiesRetrieved
import com.norvino.smartboxbeneficiary.extensions.cleanUpCurrentBox
import com.norvino.smartboxbeneficiary.extensions.clearedRecentSearches
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.registeredBox
import com.norvino.smartboxbeneficiary.extensions.updateWithBoxesFromStorage
import com.norvino.smartboxbeneficiary.extensions.updatedBoxes
import com.norvino.smartboxbeneficiary.extensions.updatedCurrentBox
import com.norvino.smartboxbeneficiary.extensions.updatedReviews
import com.norvino.smartboxbeneficiary.extensions.viewedActivitiesUpdated
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.system.utilities.Log

import tw.geothings.rekotlin.Action

/**
 * A singleton with no per-instance state, so every call to reduce works only on its arguments and
 * on the helpers it calls.
 */
object BoxesReducer {
    private const val MAX_RECENT_SEARCHES = 3
    const val BOXES  = "boxes"
    const val TAG = "BoxesReducer"
    /**
     * Called by the store for every dispatched action. Actions that match no branch fall through,
     * and the state comes back unchanged, or as a default BoxesState if none was passed. Apart
     * from logging and the startRequest/finishRequest calls, it has no side effects.
     */
    fun reduce(action: Action, state: BoxesState?): BoxesState {
        Log.i(TAG,action.toString())
        // Reassigned at most once per branch. The helper lambdas below capture this variable, so
        // each call sees the state as it was when the branch began.
        var _state: BoxesState = state ?: BoxesState()
        // The first argument is the box as received. The second is a minimal box keyed by voucher
        // code, which RegisterBoxEnd builds.
        val registerBox = fun (box: Box, registered: Box) = _state.registeredBox(box, registered)
        // A local function rather than a lambda so it can take defaults. A call such as
        // boxUpdate(box) means override = false and excludePrices = 0.
        fun boxUpdate(newBox: Box, override: Boolean = false, excludePrices: Int = 0) = _state.updatedBoxes(newBox, override = override, excludePrices = excludePrices)
        // Accepts a null box, because the current box may not be set when
        // ClearCurrentSearchAndActivities arrives.
        val currentBoxCleanup =  fun (box: Box?) = _state.cleanUpCurrentBox(box)
        // Replaces the activity with this id inside the boxes map and returns the new map, which
        // is then stored in boxes.
        val activityUpdate = fun(activityId: String, activity: Activity) = _state.updatedBoxes(activityId,activity)
        // Used when the activity is new to the state rather than an update of a known id.
        val activityAdd = fun(activity: Activity) = _state.addedActivityToBoxes(activity)
        // Either review argument may be null. ClearReviews passes null for both.
        val reviewsUpdate = fun(activityId: String, mostRecentReviews: ActivityReviewsInformation?, furtherReviews: ActivityReviewsInformation?) = _state.updatedReviews(activityId, mostRecentReviews, furtherReviews)
        // Merges the given partial box into the current box
        val tempBoxUpdate = fun(box: Box): Box = _state.currentBox?.updatedCurrentBox(box) ?: box

        // Logs the simple class name of the action, while the Log.i call above logs the full
        // toString.
        Log.v(TAG,"Received ACTION(${action::class.java.simpleName})")
        // A statement-form when with no else, so actions from outside BoxesActions are ignored
        // rather than rejected.
        when (action) {
            is BoxesActions.UpdateCurrentBox -> {
                // The merged box is used for all three fields, so currentBoxId, the boxes map
                // entry and tempBox stay consistent after this action. A box not in the map yet
                // (one just entered, not registered) is not added to it.
                val box = tempBoxUpdate(action.box)
                // MergeBox is built around the state as it stood before this action, and it is
                // asked to persist the merged box as well.
                _state = _state.copy(currentBoxId = box.id, boxes = MergeBox(_state)(box, saveToStorage = true), tempBox = box)
            }
            is BoxesActions.ClearCurrentSearchAndActivities -> {
                // The cleaned result is a whole boxes map, and it replaces the old one.
                // currentBoxId and tempBox are left alone.
                val newBoxes = currentBoxCleanup(_state.currentBox)
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.ClearCurrentBox -> {
                // Only the selection is dropped. The boxes map keeps the box, so selecting it
                // again finds its data.
                _state = _state.copy(currentBoxId = null, tempBox = null)
            }
            is BoxesActions.ClearAllBoxes -> {
                // Unlike ClearCurrentBox, this also empties the map. sortedMapOf() keeps the map
                // sorted by key, the same kind of map the field is given elsewhere.
                _state = _state.copy(currentBoxId = null, boxes = sortedMapOf(), tempBox = null)
            }
            is BoxesActions.BoxMainImagePreloaded -> {
                // A partial box carrying only the id and the flag. If there is no current box,
                // tempBoxUpdate returns this partial box itself, so tempBox ends up with just
                // these two fields set.
                val newBox = tempBoxUpdate(Box(id = action.boxId, mainImagePreloaded = true))
                _state = _state.copy(tempBox = newBox)
            }
            is BoxesActions.ClearCurrentBoxFailure -> {
                // A precondition: currentBoxId must be set when this action is dispatched, because
                // it is dereferenced with !!. The failure is recorded only on tempBox, not in the
                // boxes map.
                val newBox = tempBoxUpdate(Box(id = _state.currentBoxId!!, status = Box.Status.FAILED))
                _state = _state.copy(tempBox = newBox)
            }
            is BoxesActions.RetrieveBoxesStart -> {
                // The request opened here is closed by FinishRequest, not by RetrieveBoxesEnd.
                BoxesActions.startRequest("retrieveBoxes")
                _state = _state.copy(isLoading = true, error = null)
            }
            is BoxesActions.RetrieveBoxesEnd -> {
                _state = if(action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // Needs action.boxes to be non-null on success. The list is spread into the
                    // vararg, and every box is merged with override = true and excludePrices = 4
                    // in a single call.
                    val newBoxes = _state.updatedBoxes(*action.boxes!!.toTypedArray(), override = true, excludePrices = 4)
                    _state.copy(isLoading = false, boxes = newBoxes)
                }
            }
            is BoxesActions.UpdateRetrievedBoxes -> {
                // Unlike RetrieveBoxesEnd, the caller chooses override here and excludePrices
                // keeps its default of 0.
                val newBoxes =  _state.updatedBoxes(*action.boxes.toTypedArray(), override = action.override)
                _state = _state.copy(isLoading = false, boxes = newBoxes)
            }
            is BoxesActions.FinishRequest -> {
                // Closes the "retrieveBoxes" request opened by RetrieveBoxesStart. Only isLoading
                // is touched, so boxes and error stay as the end action left them.
                BoxesActions.finishRequest("retrieveBoxes")
                _state = _state.copy(isLoading = false)
            }
            is BoxesActions.RetrieveActivitiesStart -> {
                // Unlike the box and booking starts, this one does not set isLoading.
                BoxesActions.startRequest("retrieveActivities")
                _state = _state.copy(error = null)
            }
            is BoxesActions.RetrieveActivitiesEnd -> {
                BoxesActions.finishRequest("retrieveActivities")
                _state = if(action.error != null) {
                    _state.copy(error = action.error)
                } else {
                    // The flag depends on the box's date. A box with date == null is merged with
                    // excludePrices = 1, and a dated box with 0.
                    val newBoxes = boxUpdate(action.box!!, excludePrices = if(action.box.date == null) 1 else 0)
                    // refresh is flipped rather than set, so each success differs from the state
                    // before it. Two successes in a row bring it back to its old value.
                    _state.copy(boxes = newBoxes, refresh = !_state.refresh)
                }
            }
            is BoxesActions.RetrieveActivitiesLocationsStart -> {
                _state = _state.copy(error = null)
            }
            is BoxesActions.RetrieveActivitiesLocationsEnd -> {
                // On error, the boxes map and currentActivityId are left as they were.
                _state = if(action.error != null) {
                    _state.copy(error = action.error)
                } else if(action.currentActivityId != null) {
                    val newBoxes = boxUpdate(action.box!!, excludePrices = if(action.box.date == null) 1 else 0)
                    _state.copy(currentActivityId = action.currentActivityId, boxes = newBoxes, refresh = !_state.refresh)
                } else {
                    val newBoxes = boxUpdate(action.box!!, excludePrices = if(action.box.date == null) 1 else 0)
                    _state.copy(boxes = newBoxes, refresh = !_state.refresh)
                }
            }
            is BoxesActions.RetrieveActivityStart -> {
                // The request name carries the activity id, so requests for different activities
                // can be open at once. Id 42 gives "retrieveActivity42", the same name
                // RetrieveActivityEnd closes.
                BoxesActions.startRequest("retrieveActivity${action.activityId}")
                // The current activity is set as soon as the request starts, before any data for
                // it arrives.
                _state = _state.copy(currentActivityId = action.activityId, error = null)
            }
            is BoxesActions.RetrieveActivityEnd -> {
                BoxesActions.finishRequest("retrieveActivity${action.activityId}")
                _state = if (action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // With shouldUpdateId false, the current activity set earlier stays in place
                    // even though this activity's data is still merged.
                    val currentActivityId = if (action.shouldUpdateId) action.activityId else _state.currentActivityId
                    // On success, action.activity must be non-null, because it is dereferenced
                    // with !!.
                    val newActivities = activityUpdate(action.activityId, action.activity!!)
                    _state.copy(currentActivityId = currentActivityId, isLoading = false, boxes = newActivities, refresh = !_state.refresh)
                }
            }
            is BoxesActions.RetrieveNewActivityEnd -> {
                // Builds the name in the same "retrieveActivity" + id form that
                // RetrieveActivityStart uses.
                BoxesActions.finishRequest("retrieveActivity${action.activity?.id}")
                _state = if (action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else if(action.activity!= null){
                    val newActivities = activityAdd(action.activity as Activity)
                    _state.copy(isLoading = false, boxes = newActivities, refresh = !_state.refresh) ?: _state.copy(isLoading = false, refresh = !_state.refresh)
                } else {
                    _state.copy(isLoading = false, refresh = !_state.refresh)
                }
            }
            is BoxesActions.ClearError -> {
                _state = _state.copy(error = null)
            }
            is BoxesActions.SetCurrentActivityId -> {
                // Unlike ClearCurrentActivity, this also clears any pending error.
                Log.d(TAG,"SetCurrentActivityId(${action.activityId})")
                _state = _state.copy(currentActivityId = action.activityId, error = null)
            }
            is BoxesActions.ClearCurrentActivity -> {
                Log.d(TAG,"ClearCurrentActivity(null)")
                _state = _state.copy(currentActivityId = null)
            }
            is BoxesActions.RegisterBoxStart -> {
                _state = _state.copy(isLoading = true, error = null)
            }
            is BoxesActions.RegisterBoxEnd -> {
                _state = if (action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // The registered entry is keyed by the box's voucher code, not by its id, and
                    // carries only the REGISTERED status.
                    val newBoxes = registerBox(action.box!!, Box(id = action.box.voucherCode, status = Box.Status.REGISTERED))
                    _state.copy(isLoading = false, boxes = newBoxes)
                }
            }
            is BoxesActions.ClearTempBox -> {
                _state = _state.copy(tempBox = null)
            }
            is BoxesActions.ResetBoxState -> {
                // Resets only tempBox to LOADED; the boxes map is untouched.
                val newBox = tempBoxUpdate(Box(id = action.currentBoxId, status = Box.Status.LOADED))
                // tempBox is rebuilt from the current box with status LOADED, or becomes this bare
                // box when there is no current box.
                _state = _state.copy(tempBox = newBox)
            }
            is BoxesActions.InactivateCurrentBox -> {
                // Merged with the defaults override = false and excludePrices = 0, so only the
                // status changes for that box id.
                val newBoxes = boxUpdate(Box(id = action.currentBoxId, status = Box.Status.REFUNDED))
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.UpdateBoxStatus -> {
                // Unlike InactivateCurrentBox, the status comes from the action, and the change
                // goes through a status-specific helper.
                val newBoxes = _state.boxStatusUpdated(action.boxId, action.status)
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.UpdateViewedActivities -> {
                val newState = _state.viewedActivitiesUpdated(action.activityId)
                _state = _state.copy(boxes = newState)
            }
            is BoxesActions.UpdateCalledActivities -> {
                val newState = _state.calledActivitiesUpdated(action.activityId)
                _state = _state.copy(boxes = newState)
            }
            is BoxesActions.RetrieveCalledViewedActivities -> {
                // Takes no argument, so the helper works only from what BoxesState already holds.
                val newState = _state.calledViewedActivitiesRetrieved()
                _state = _state.copy(boxes = newState)
            }
            is BoxesActions.SaveLayoutManagerState -> {
                // Stored as given. The reducer never reads it back.
                _state = _state.copy(layoutManagerState = action.layoutManagerState)
            }
            is BoxesActions.SetCurrentExperienceIndex -> {
                // Selecting an experience clears any pending error. ClearCurrentExperience resets
                // only the index.
                _state = _state.copy(currentExperienceIndex = action.index, error = null)
            }
            is BoxesActions.ClearCurrentExperience -> {
                _state = _state.copy(currentExperienceIndex = null)
            }
            is BoxesActions.RedeemVoucherStart -> {
                BoxesActions.startRequest("redeemVoucher")
                _state = _state.copy(error = null)
            }
            is BoxesActions.RedeemVoucherEnd -> {
                // The name matches the one opened by RedeemVoucherStart.
                BoxesActions.finishRequest("redeemVoucher")
                if(action.error!=null) {
                    _state = _state.copy(isLoading = false, error = action.error)
                } else {
                    // The redeemed entry is keyed by the voucher code and copies the current box's
                    // activities along with isRedeemed = true.
                    val newBoxes = boxUpdate(Box(id = action.currentBox.voucherCode, isRedeemed = true, activities = action.currentBox.activities))
                    _state = _state.copy(isLoading = false, boxes = newBoxes)
                }
            }
            is BoxesActions.UpdateRecentSearches -> {
                // Recent searches are kept per box id. ClearRecentSearches empties the same
                // per-box list.
                val newState = _state.addedRecentSearches(action.boxId, action.filterInformation)
                _state = _state.copy(boxes = newState)
            }
            is BoxesActions.RetrieveBoxesFromStorage -> {
                // The stored boxes are merged into the in-memory state rather than replacing it.
                val updatedBoxes = _state.updateWithBoxesFromStorage()
                // boxesRetrieved stays true from here on; no branch in this reducer sets it
                // back.
                _state = _state.copy(boxes = updatedBoxes, boxesRetrieved = true)
            }
            is BoxesActions.ClearRecentSearches -> {
                val newState = _state.clearedRecentSearches(action.boxId)
                _state = _state.copy(boxes = newState)
            }
            is BoxesActions.RetrieveBookingAvailabilityStart -> {
                BoxesActions.startRequest("RetrieveBookingAvailability")
                _state = _state.copy(isLoading = true, error = null)
            }
            is BoxesActions.RetrieveBookingAvailabilityEnd -> {
                BoxesActions.finishRequest("RetrieveBookingAvailability")
                _state = if(action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // The booking is attached to the box named by action.boxId. This branch sets
                    // error to null explicitly, even though the start action already cleared it.
                    val newBoxes = _state.bookingUpdated(action.boxId, action.currentActivityBooking)
                    _state.copy(isLoading = false, error = null, boxes = newBoxes)
                }
            }
            is BoxesActions.ClearCurrentActivityBooking -> {
                // Passing null clears that box's booking through the same helper used to save one.
                val newBoxes = _state.bookingUpdated(action.boxId, null)
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.SaveCurrentActivityBooking -> {
                val newBoxes = _state.bookingUpdated(action.boxId, action.currentActivityBooking)
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.PerformBookingStart -> {
                BoxesActions.startRequest("PerformBookingStart")
                _state = _state.copy(isLoading = true, error = null)
            }
            is BoxesActions.PerformBookingEnd -> {
                // The name matches the one used at start, "PerformBookingStart", so the request
                // closes even though this is the end action.
                BoxesActions.finishRequest("PerformBookingStart")
                _state = if(action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // The box from the action is merged with the default flags.
                    val newBoxes = boxUpdate(action.box)
                    _state.copy(isLoading = false, boxes = newBoxes)
                }
            }
            is BoxesActions.CreateBoxBookingDetails -> {
                // Merged positionally with override = true and excludePrices = 3.
                val newBoxes = boxUpdate(action.box, true, 3)
                _state = _state.copy(boxes = newBoxes)
            }
            is BoxesActions.RetrieveActivityReviewsStart -> {
                _state = _state.copy(error = null)
            }
            is BoxesActions.UpdateReviews -> {
                // Both branches set isLoading to false and flip refresh. They differ only in which
                // review slot receives action.reviewsInformation.
                if(action.mostRecent) {
                    val newReviews = reviewsUpdate(action.activityId, null, action.reviewsInformation)
                    _state = _state.copy(isLoading = false, boxes = newReviews, refresh = !_state.refresh)
                } else {
                    val newReviews = reviewsUpdate(action.activityId, action.reviewsInformation, null)
                    _state = _state.copy(isLoading = false, boxes = newReviews, refresh = !_state.refresh)
                }
            }
            is BoxesActions.ClearReviews -> {
                // Null in both slots clears the stored reviews for that activity.
                val newReviews = reviewsUpdate(action.activityId, null, null)
                _state = _state.copy(isLoading = false, boxes = newReviews, refresh = !_state.refresh)
            }
            is BoxesActions.RetrieveActivityRatingsStart -> {
                _state = _state.copy(error = null)
            }
            is BoxesActions.RetrieveActivityRatingsEnd -> {
                _state = if (action.error != null) {
                    _state.copy(isLoading = false, error = action.error)
                } else {
                    // The key is taken from the activity itself, so the update lands on the entry
                    // whose id matches action.activity.id.
                    val newActivities = activityUpdate(action.activity.id, action.activity)
                    _state.copy(isLoading = false, boxes = newActivities, refresh = !_state.refresh)
                }
            }
            is BoxesActions.NoNetworkAction -> {
                // NoNetworkAction sets this flag and ClearNoNetworkAction resets it. No other
                // branch changes it.
                _state = _state.copy(clearOfflineBottomBar = true)
            }
            is BoxesActions.ClearNoNetworkAction -> {
                _state = _state.copy(clearOfflineBottomBar = false)
            }
        }
        Log.v(TAG,"Finished ACTION(${action::class.java.simpleName})")
        // Returns the last copy made, or the untouched state when no branch matched.
        return _state
    }
}
