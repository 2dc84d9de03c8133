package com.norvino.smartboxbeneficiary.views.favourites.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.api.model.ActivityDetails
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logFavouriteRemoved
import com.norvino.smartboxbeneficiary.extensions.logFavouriteUndoClick
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.api.toActivityInfo
import com.norvino.smartboxbeneficiary.extensions.rx.observeOnMain
import com.norvino.smartboxbeneficiary.extensions.rx.subscribeOnIO
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.boxmap.activities.BoxMapActivity
import com.norvino.smartboxbeneficiary.views.favourites.activities.FavouritesActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

/**
 * Drives the favourites screen. A star click spotlights an activity, and after
 * FAVOURITE_FADE_DELAY it is hidden and an undo snackbar is shown. The server removal is sent on a
 * switch of spotlight, on snackbar dismissal or on leaving the screen.
 */
class FavouritesActivityViewModel(application: Application, val boxId: String, val productId: String, private val originScreen: String) : BaseNorvinoBehaviourViewModel(application) {

    // Favourites
    private var timerToRemoveFavourite: Disposable? = null
    private val favouritesManager: IFavouritesManager by getApplication<Application>().inject()
    private val connectivityBehaviour: ConnectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    private val currentBox = MutableLiveData<Box?>()
    // A list of the favourites.
    private val favouriteActivities = MutableLiveData<Array<ActivityDetails>>()

    // public state
    private val favouritesState = MutableLiveData<IFavouritesManager.FavouritesState>()
    /**
     * Kept alongside favouritesState so copies start from the latest value even before any
     * observer reads it.
     */
    private var currentFavouriteState = IFavouritesManager.FavouritesState()

    // Don't show these favourites.
    private val goneFavourites = MutableLiveData<List<String>>()

    // Which has the tray open
    private val showSnackbarLive = MutableLiveData<String>()
    val snackbarLive: LiveData<String>
        get() = showSnackbarLive

    /**
     * Id of the activity waiting to be removed, or null when there is none.
     */
    private val spotlightActivityLive = MutableLiveData<String>()

    // Maps the favourites to list items, hiding the gone favourites and highlighting the spotlighted one.
    // Used to get the Favourites.
    val favouritesLive: LiveData<List<Info>> = Transformations.map(
            favouriteActivities.zipNullableLiveData(spotlightActivityLive, goneFavourites)
    ) {
        (response, selectedFavourite, hiddenFavourites) ->
        val data = if(hiddenFavourites != null) {
                        // Filter out the gone favourites.
                        val visibleFavourites = mutableListOf<Info>()
                        response?.forEach {
                            if(!hiddenFavourites.contains(it.id)) {
                                // Only the spotlighted activity is built as selected.
                                visibleFavourites.add(it.toActivityInfo(true, selectedFavourite == it.id, null))
                            }
                        }
                        visibleFavourites
                    } else {
                        response?.map { it.toActivityInfo(true, selectedFavourite == it.id, null) }
                    }
        data ?: emptyList()
    }

    init {
        this.addBehaviour(connectivityBehaviour)
        // Loading is set before the fetch, and both callbacks clear it with copy(isLoading = null).
        updateFavouriteState(currentFavouriteState.copy(isLoading = true))
        getFavourites()
    }

    fun getFavourites() {
        favouritesManager.getFavouritesDetailed(productId
        ).subscribe({
                        Log.d(TAG, "Retrieved  ${it.data.size} favourites.")
                        favouriteActivities.value = it.data
                        updateFavouriteState(currentFavouriteState.copy(isLoading = null, error = null))
                    },
                    {
                        Log.e(TAG, "Something went wrong, could not retrieve favourites.", it)
                        updateFavouriteState(currentFavouriteState.copy(isLoading = null, error = IFavouritesManager.FavouriteError.FetchError))
                    }).addTo(disposables)
    }

    // Network calls.
    private fun updateFavourites(id: String) {
        // Unknown connectivity counts as connected, so the request is still tried before the first
        // status arrives.
        val connected = connectivityBehaviour.connectivityState.value ?: true

        // An empty id, from a missing spotlight, skips the request silently. The no-network action
        // is dispatched only when offline.
        if(connected && !id.isNullOrEmpty()) {
            favouritesManager.updateFavourite(productId = productId,
                    favouriteId = id,
                    isFavourite = true
                ).subscribe({
                    // On SUCCESS.
                    Log.d(TAG, "Successfully updated the favourite $id.")
                    // try to remove the item.
                    val remainingFavourites = (favouriteActivities.value?.filter { id != it.id } ?: emptyList()).toTypedArray()
                    // The id stays in goneFavourites after a successful removal. It is no longer
                    // in the list, so this has no visible effect.
                    favouriteActivities.postValue(remainingFavourites)
                    updateFavouriteState(currentFavouriteState.copy(isLoading = null, error = null))
                },{
                    // On ERROR.
                    Log.e(TAG, "Something went wrong while updating the favourite $id. ${it.message}", it)
                    // On failure the id leaves goneFavourites, so the item shows again next to the
                    // RemoveError.
                    val list = goneFavourites.value?.filter { id != it } ?: emptyList()
                    goneFavourites.value = list
                    updateFavouriteState(currentFavouriteState.copy(isLoading = null,
                            error = IFavouritesManager.FavouriteError.RemoveError()))
                }).addTo(disposables)
        } else if(!connected) {
            mainStore.dispatch(BoxesActions.NoNetworkAction)
        }
    }

    /*
     * Public functions (used by the view).
     */

    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {
        subject.subscribe({
            if(it is ActivityClickAction) {
                onActivityClickedEvent(it.activityId)
            } else if(it is IFavouritesManager.ActivityFavouriteClickAction) {
                onFavouriteIconClickEvent(it.rvPosition, it.activityId)
            }
        }).addTo(disposables)
    }

    fun bindClicks(startExploringClick: Observable<Unit>) {
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = Observable.mergeArray(
            startExploringClick.map { Actions.StartExploringClick }
        ).throttle().subscribe(
            {
                if(it is Actions.StartExploringClick) {
                    // Only a visit from the box map returns there. Every other origin goes to box
                    // details.
                    if(originScreen == BoxMapActivity::class.qualifiedName) {
                        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxMapScreen(boxId))
                    } else {
                        // if we came from anywhere else we go to Box details screen
                        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsScreen(boxId, productId))
                    }
                }
            },
            {
                Log.e(TAG, "Error merging observables.")
            }
        ).addTo(disposables)
    }

    private fun onFavouriteIconClickEvent(position: Int, activityId: String) {
        Log.d(TAG, "Handling favourite icon click.")
        val connected = connectivityBehaviour.connectivityState.value ?: true
        // Offline clicks only report a NetworkError for that row. The spotlight and the timer are
        // left untouched.
        if(!connected) {
            updateFavouriteState(currentFavouriteState.copy(error =
                IFavouritesManager.FavouriteError.NetworkError(position, true)))
        } else
        // IF - when the star is clicked for an activity that already has the star selected.
        if((spotlightActivityLive.value?:"") == activityId) {
            handleDeselectActivity()

        // ELSE IF - if there is not a selection currently (and the activity doesn't already have the star selected.
        } else if((spotlightActivityLive.value.isNullOrEmpty())) {
            handleNewSpotlight(activityId)

        // ELSE - If there is a spotlight currently selected, but the user clicked on a different activity
        } else {
            handleSwitchSpotlight(activityId)
        }
    }

    private fun handleDeselectActivity() {
        // De-select the currently selected activity.
        Log.d(TAG, "Handling favourite de-select.")
        spotlightActivityLive.value = null
        // turn off the timer to remove
        timerToRemoveFavourite?.dispose()
    }

    // Create the UNDO tray and handle the timer to remove said tray in `FAVOURITE_FADE_DELAY` milliseconds.
    private fun handleNewSpotlight(activity: String) {
        Log.d(TAG, "Handling new spotlight. ${activity}")
        // spotlight the newest activity.
        spotlightActivityLive.value = activity

        // Show the undo tray after `FAVOURITE_FADE_DELAY`-ms.
        // Hides the favourite from the top of the list.
        val listClone = arrayListOf<String>()
        // The hidden list is copied now, so when the timer fires it posts this snapshot plus the
        // new id. Any goneFavourites value set in between is replaced.
        goneFavourites.value?.forEach { listClone.add(it) }
        listClone.add(activity)

        // Schedule a timer to hide the favourite.
        timerToRemoveFavourite = Observable.timer(FAVOURITE_FADE_DELAY, TimeUnit.MILLISECONDS)
                .map { // when the timer goes off we hide the favourite on top of the list.
                    goneFavourites.postValue(listClone)
                }
                .map { // we show the snackbar on the View.
                    showSnackbarLive.postValue(activity)
                }
                .subscribeOnIO()
                .observeOnMain()
                .subscribe()
                .addTo(disposables)
    }

    private fun handleSwitchSpotlight(activity: String) {
        Log.d(TAG, "Handling the switch of two spotlights. old: ${spotlightActivityLive.value} new: ${activity}")

        // Switching spotlights - we should delete the current favourite.
        // remove the currently selected activity.
        timerToRemoveFavourite?.dispose()

        // add the spotlighted activity to the gone favourites.
        val listClone = arrayListOf<String>().apply {
            goneFavourites.value?.forEach { item-> add(item)}
            spotlightActivityLive.value?.let { add(it) }
        }
        // The old spotlight is hidden at once rather than after the delay. Its removal must be
        // sent before handleNewSpotlight overwrites spotlightActivityLive, or the new id would be
        // removed instead.
        goneFavourites.value = listClone

        // send the favourite to be deleted.
        handleApiCallToRemove(spotlightActivityLive.value ?:"")
        // highlight the newest activity.
        handleNewSpotlight(activity)
    }
    // Network Call to Remove
    private fun handleApiCallToRemove(activity: String) {
        updateFavourites(activity)

        // track the favourite remove request
        val trackedFromScreen = FavouritesActivity::class.java.simpleName
        // Tracked even when updateFavourites sent nothing, e.g. offline or with an empty id.
        TrackingManager.logFavouriteRemoved(boxId, activity, trackedFromScreen)
        // Log the time of the request.
        Log.d(TAG, "Sending request to update favourites. Time: " + System.currentTimeMillis())
    }

    private fun onActivityClickedEvent(activityId: String) {
        Log.d(TAG, "handleActivityClicked activityId($activityId)")
        // Clicks are ignored until updateState has delivered a current box.
        currentBox.value?.let { box ->
            mainStore.dispatch(BoxesActions.SetCurrentActivityId(activityId))
            navigationBehaviour.postGoToScreen(ScreenEvent.GoToActivityDetailsScreen(FullActivityId(boxId, box.productId, activityId), box.date, true))
        }
    }
    /*
     * Function to update state so that the view displays the appropriately.
     */

    private fun updateFavouriteState(newState: IFavouritesManager.FavouritesState) {
        Log.d(TAG, "Updating state. new favourites state: $newState")
        // Identical states are not re-emitted, so observers see each change once.
        if(newState == currentFavouriteState) {
            return
        }
        currentFavouriteState = newState
        favouritesState.value = currentFavouriteState
    }

    // Get a reference to the state so that we can track the connectivity status.
    override fun updateState(newState: NorvinoState) {
        // Data
        updateCurrentBox(newState)
        // Connectivity
        super.updateState(newState)
    }

    private fun updateCurrentBox(newState: NorvinoState) {
        val currentBoxCaptured = newState.boxes.getCurrentBox()
        Log.v(TAG, "updateState  ${currentBoxCaptured?.activities?.size} -> $currentBoxCaptured")
        // A null current box keeps the last one rather than clearing it.
        currentBoxCaptured?.let { currentBox.postValue(currentBoxCaptured) }
    }

    /*
     * Observables for the view.
     */

    val favouritesStateLive: LiveData<IFavouritesManager.FavouritesState>
        get() = favouritesState
    val connectivityState: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    fun snackbarDismissed(activityId: String) {
        Log.d(TAG, "Snackbar dismissed, removing $activityId")
         // Dismissal, unlike undo, commits the removal.
         handleApiCallToRemove(activityId)
    }

    /**
     * Restores the row and drops the spotlight only if it is this activity. Another spotlight
     * stays in place.
     */
    fun undoPressed(activityId: String) {
        Log.d(TAG, "Undo pressed, re-adding $activityId to the list.")
        // remove this from the gone favourites.
        val listClone = goneFavourites.value?.filter { activityId != it } ?: emptyList()
        goneFavourites.value = listClone

        spotlightActivityLive.value?.let {
            if(it == activityId) {
                spotlightActivityLive.value = null
            }
        }
        // track the undo click
        val trackedFromScreen = FavouritesActivity::class.java.simpleName
        TrackingManager.logFavouriteUndoClick(boxId, activityId, trackedFromScreen)
    }

    fun screenChanged() {
        Log.d(TAG, "We changed screens, forcing deletion of spotlight.")
        // The pending hide is cancelled so it won't post after leaving. Any spotlighted activity
        // is removed right away.
        timerToRemoveFavourite?.dispose()
        handleApiCallToRemove(spotlightActivityLive.value ?:"")
    }

    /**
     * Refetches the whole list so the state reflects the new connection.
     */
    fun connectivityChanged() {
        getFavourites()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // nothing for this activity
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // nothing for this activity
    }

    companion object {
        const val TAG = "FavouritesActivityViewModel"
        /**
         * 1300 ms between a star click and the row hiding with its undo snackbar.
         */
        const val FAVOURITE_FADE_DELAY = 1300L

        sealed class Actions {
            object StartExploringClick : Actions()
        }
    }
}
