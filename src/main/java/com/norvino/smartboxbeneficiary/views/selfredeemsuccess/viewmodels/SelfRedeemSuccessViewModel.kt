/*
 * Drives the self-redeem success screen for one activity and one experience id. On each store
 * update, `updateState` republishes the activity when the store marks it changed, then dispatches
 * a clear of the current experience index, and only then calls the base implementation. The
 * activity is exposed as LiveData, along with a derived list of its matching component
 * experiences. Done and share clicks are merged into a single throttled stream that writes
 * `action`. `endSelfRedeem` leaves the flow by navigating to the homepage.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.hasCurrentExperienceIndex
import com.norvino.smartboxbeneficiary.extensions.isCurrentActivityUpdated
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class SelfRedeemSuccessViewModel(
    application: Application,
    val fullActivityId: FullActivityId,
    val experienceId: String
) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "SelfRedeemSuccessViewModel"
    }


    /**
     * Written with `postValue`, so observers get the value on the main thread whatever thread
     * `updateState` runs on.
     */
    private val mutableCurrentActivityLive = MutableLiveData<Activity>()
    val currentActivityLive: LiveData<Activity> = mutableCurrentActivityLive

    /**
     * Keeps only experiences whose id equals `experienceId` and whose type is COMPONENT. For
     * example, with `experienceId` "A", the list [A/COMPONENT, A/other, B/COMPONENT] becomes
     * [A/COMPONENT]. A null activity or null experiences list maps to null.
     */
    val experiencesLive = Transformations.map(mutableCurrentActivityLive) {
        it?.experiences?.filter {
            it.id == experienceId && it.type == Experience.Type.COMPONENT
        }
    }

    /**
     * Holds the latest click action, set directly in `bindClicks`, for the view to observe and act
     * on.
     */
    val action = MutableLiveData<SelfRedeemSuccessAction>()

    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Kept so a later `bindClicks` call can find and remove the previous subscription.
     */
    private var clickDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    fun bindClicks(
        doneClick: Observable<Unit>,
        shareClick: Observable<Unit>
    ) {
        // Removing it from the composite disposes it, so rebinding leaves only one subscription
        // writing `action`.
        clickDisposable?.let { disposables.remove(it) }
        val doneObservable = doneClick.map { DoneClickedAction }
        val shareObservable = shareClick.map { ShareClickedAction }

        // Throttling the merged stream makes its limit apply across both buttons together, not to
        // each separately.
        clickDisposable = Observable.merge(doneObservable, shareObservable)
            .throttle()
            .subscribe(
                {
                    action.value = it
                },
                { Log.v(TAG, "There was a problem merging the done and share", it) }
            )
            .addTo(disposables)
    }

    /**
     * The activity is refreshed before the experience index is cleared, and both happen before the
     * base class handles the state.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        updateCurrentBoxAndActivity(newState)
        clearCurrentExperience(newState)
        super.updateState(newState)
    }

    private fun updateCurrentBoxAndActivity(newState: NorvinoState) = with(newState) {
        // Posting only when the store flags this activity as changed avoids re-emitting an
        // unchanged activity on unrelated updates.
        if (isCurrentActivityUpdated(fullActivityId.activityId)) {
            mutableCurrentActivityLive.postValue(getSelfRedeemActivity(fullActivityId.activityId))
        }
    }

    private fun clearCurrentExperience(newState: NorvinoState) = with(newState.boxes) {
        // The guard dispatches the clear only while an index is set, rather than on every state
        // update.
        if (hasCurrentExperienceIndex()) {
            mainStore.dispatch(BoxesActions.ClearCurrentExperience)
        }
    }

    fun endSelfRedeem() = navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())


}
