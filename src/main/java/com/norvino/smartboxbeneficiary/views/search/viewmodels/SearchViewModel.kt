/*
 * Drives a search screen: it turns the store's current box into rows of recent searches and turns
 * typed text into place predictions from the Places client, then merges both into one list for the
 * adapter. updateState fills currentBoxLive and searchItemData from each new NorvinoState, while
 * bindTextListener fills predictiveSearchResults and the clear-button flag. Adapter clicks and the
 * keyboard search key end in doSearch or doPredictiveSearch, which dispatch the filter to
 * mainStore as a recent search, log it and emit a NewSearchEvent through action. Every Rx
 * subscription made here is added to disposables.
 */
package com.norvino.smartboxbeneficiary.views.search.viewmodels

import android.app.Application
import android.location.Location
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.asString
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.minimumRadiusPredictiveSearch
import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.extensions.isPredictiveSearchToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.logSearchAttemptAction
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isPredictive
import com.norvino.smartboxbeneficiary.extensions.models.isSearch
import com.norvino.smartboxbeneficiary.extensions.models.platform.toLocation
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.places.NorvinoAutoCompletePrediction
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.PlacesManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.MeasurementUtils
import com.norvino.smartboxbeneficiary.views.base.models.info.FilterInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.PredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.PreviousPredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SearchInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.FooterSearchClickAction
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.PredictiveSearchClickAction
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.SearchClickAction
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.FooterInfo
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * showPredictiveSearch and currentBoxId are fixed at construction; currentBoxId only decides when
 * a state change is forwarded to currentBoxLive, while the box itself is read with getCurrentBox.
 */
class SearchViewModel(application: Application, private val showPredictiveSearch: Boolean, private val currentBoxId: String) : BaseNorvinoBehaviourViewModel(application) {
    companion object {
        const val TAG = "SearchViewModel"
    }

    /**
     * One client is created per view model and shared by the autocomplete and place-detail
     * lookups.
     */
    private val placesClient = PlacesManager.getPlacesClient(application)

    /**
     * Gets a NewSearchEvent through setValue for each search started from this screen, either
     * typed, picked from history or picked from predictions.
     */
    val action = MutableLiveData<SearchAction>()
    /**
     * Row positions here match the first rows of result when history is shown, because the footer
     * is only appended after them, so click positions index this list directly.
     */
    private val searchItemData = MutableLiveData<List<Info>>()

    /**
     * updateRecentSearches reads this value, so nothing is stored as a recent search until a box
     * has been posted here.
     */
    val currentBoxLive = MutableLiveData<Box?>()
    /**
     * Holds an empty list when the query is under three characters, blank, the feature is off or
     * the lookup failed.
     */
    private val predictiveSearchResults = MutableLiveData<List<PredictiveSearchInfo>>()
    private val showClearLive = MutableLiveData<Boolean>()

    /**
     * Recomputed only when the box's filter changes; a predictive filter shows the place name, any
     * other filter its typed term, and a null box gives null.
     */
    private val searchCriteriaLive = Transformations.map(currentBoxLive.distinctUntilChanged { box -> box?.filter }) { box ->
        val searchTerm = if (box?.filter.isPredictive()) {
            box?.filter?.name
        } else {
            box?.filter?.searchTerm
        }
        searchTerm
    }

    /**
     * Predictions take priority over history; for example two recent searches and no predictions
     * give three rows, the last a FooterInfo that clears the history.
     */
    val result : LiveData<List<Info>> = Transformations.map(zipLiveData(searchItemData, predictiveSearchResults)) { pairResult ->
        when {
            // The feature check runs each time a new pair arrives, so a remote toggle change shows
            // only on the next update of either list.
            pairResult.second.isNotEmpty() && shouldShowPredictiveSearch() -> {
                ArrayList(pairResult.second)
            }
            pairResult.first.isNotEmpty() -> {
                pairResult.first.toMutableList().apply {
                    add(FooterInfo(R.string.clear_recent_search))
                }
            }
            else -> {
                listOf()
            }
        }
    }

    /**
     * Source of connectivityStateLive; registered with the base class in init.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()

    init {
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Only logs; nothing is saved or restored here, as the screen's data is rebuilt through
     * updateState.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * The current box is refreshed before the history rows, then the base class handles the rest
     * of the state.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")

        updateCurrentBox(newState)
        updateSearchItemData(newState)
        super.updateState(newState)
    }

    /**
     * postValue lets this run off the main thread; several posts before the main thread runs keep
     * only the last box.
     */
    private fun updateCurrentBox(newState: NorvinoState) {
        if (newState.isCurrentBoxUpdated(currentBoxId)) {
            val box = newState.boxes.getCurrentBox()
            Log.v(TAG, "updateState $box")
            currentBoxLive.postValue(box)
        }
    }

    private fun updateSearchItemData(state: NorvinoState) {
        val recentSearches = state.boxes.getCurrentBox()?.recentSearches
        Log.d(TAG, "${recentSearches}")
        // Entries that are neither search nor predictive are dropped, and a search with a null
        // term becomes an empty SearchInfo. A box with no history yet gives an empty list, as
        // result waits for a value from both lists before showing the predictions.
        searchItemData.postValue(recentSearches?.mapNotNull {
            when {
                it.isSearch() -> {
                    val searchTerm = it.searchTerm ?: ""
                    SearchInfo(searchTerm)
                }
                it.isPredictive() -> {
                    PreviousPredictiveSearchInfo(it.name, it.coordinates, it.radius)
                }
                else -> {
                    null
                }
            }
        }.orEmpty())
    }

    /**
     * SearchClickAction positions index searchItemData and only FilterInfo rows start a search;
     * PredictiveSearchClickAction positions index predictiveSearchResults; any other click type is
     * ignored.
     */
    fun setAdapterSubject(publishSubject: PublishSubject<ClickAction>) {
        publishSubject.subscribe { action ->
            when (action) {
                is FooterSearchClickAction -> {
                    clearRecentSearches()
                }
                is SearchClickAction -> {
                    getSearchValueAtPosition(action.position)?.takeIf { it is FilterInfo }?.also {
                        val item = it as FilterInfo
                        doSearch(item.filter)
                    }
                }
                is PredictiveSearchClickAction -> {
                    getPredictiveValueAtPosition(action.position)?.also {
                        doPredictiveSearch(it.item)
                    }
                }
            }
        }.addTo(disposables)
    }

    /**
     * Returns null while no history list has been posted yet.
     */
    private fun getSearchValueAtPosition(position: Int): Info? {
        return searchItemData.value?.get(position)
    }

    private fun getPredictiveValueAtPosition(position: Int): PredictiveSearchInfo? {
        return predictiveSearchResults.value?.get(position)
    }

    /**
     * Only the IME search action starts a search, and the field's raw text, even when empty,
     * becomes the search term.
     */
    fun setEditorAction(editorActionEvents: Observable<TextViewEditorActionEvent>) {
        editorActionEvents.subscribe { event ->
            if (event.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                val view = event.view()
                val searchTerm = "${view.text}"
                doSearch(FilterInformation(searchTerm))
            }
        }.addTo(disposables)
    }

    /**
     * The prediction alone has no coordinates, so place details are fetched first; on success the
     * filter is stored, tracked with the predictive flag set and emitted, while an error is only
     * logged and the click has no visible effect.
     */
    private fun doPredictiveSearch(item: NorvinoAutoCompletePrediction) {
        PlacesManager.findDetails(placesClient, item.placeId)
            .subscribe({ result ->
                val filter = createFilterInformation(item, result)
                Log.i(TAG, "doPredictiveSearch result(${result})")
                updateRecentSearches(filter)
                TrackingManager.logSearchAttemptAction(item.name.toString(), true)
                action.value = NewSearchEvent(filter)
            }, { error ->
                Log.e(TAG, "there was an error in doPredictiveSearch", error)
            }).addTo(disposables)
    }

    /**
     * With a minimum radius of 5 and a viewport diagonal of 30 km, 30 > 10, so the search centres
     * on the viewport midpoint with the larger midpoint-to-edge distance in km as radius; a 6 km
     * diagonal, or no viewport at all, uses the place's own point with radius 5. The radius is
     * stored as a string and coordinates stay null when the place has no latLng.
     */
    private fun createFilterInformation(item: NorvinoAutoCompletePrediction, result: Place): FilterInformation {
        var filter: FilterInformation
        val minimumRadiusPredictiveSearch = FirebaseRemoteConfiguration.minimumRadiusPredictiveSearch
        val viewport = result.viewport
        if (viewport != null) {
            val northeast = viewport.northeast
            val southwest = viewport.southwest
            val diagonalRadius = calculateDistance(northeast, southwest)
            val radius = MeasurementUtils.metersToKm(diagonalRadius)
            // Large areas are searched around the viewport centre, using the larger half-side as radius
            if (radius > 2 * minimumRadiusPredictiveSearch) {
                val midPoint = calculateMidPoint(northeast, southwest)
                // Distance from the centre to the north edge along the same longitude.
                val distanceToSide1 = calculateDistance(midPoint, LatLng(northeast.latitude, midPoint.longitude))
                // Distance from the centre to the east edge along the same latitude.
                val distanceToSide2 = calculateDistance(midPoint, LatLng(midPoint.latitude, northeast.longitude))
                val maxDistanceToSide = max(distanceToSide1, distanceToSide2)
                filter = FilterInformation(
                        name = item.name.toString(),
                        coordinates = midPoint.toLocation(),
                        radius = MeasurementUtils.metersToKm(maxDistanceToSide).toString()
                )
            } else {
                filter = FilterInformation(
                        name = item.name.toString(),
                        coordinates = result.latLng?.toLocation(),
                        radius = minimumRadiusPredictiveSearch.toString()
                )
            }
        } else {
            filter = FilterInformation(
                    name = item.name.toString(),
                    coordinates = result.latLng?.toLocation(),
                    radius = minimumRadiusPredictiveSearch.toString()
            )
        }
        return filter
    }

    /**
     * Averages latitude and longitude separately, e.g. (10, 20) and (20, 40) give (15, 30).
     */
    private fun calculateMidPoint(secondPoint: LatLng, thirdPoint: LatLng): LatLng {
        val latitude = (secondPoint.latitude + thirdPoint.latitude) / 2
        val longitude = (secondPoint.longitude + thirdPoint.longitude) / 2
        return LatLng(latitude, longitude)
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]; if multipleLet
     * yields null the distance becomes 0.0.
     */
    private fun calculateDistance(firstPoint: LatLng, secondPoint: LatLng): Double {
        return multipleLet(firstPoint, secondPoint) { first, second ->
            val results = FloatArray(1)
            Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, results)
            results[0].toDouble()
        } ?: 0.0
    }

    /**
     * The box id comes from currentBoxLive, so this does nothing before the first box arrives.
     */
    private fun updateRecentSearches(filterInformation: FilterInformation) {
        Log.d(TAG, "updateRecentSearches $filterInformation")
        currentBoxLive.value?.also { box ->
            mainStore.dispatch(BoxesActions.UpdateRecentSearches(box.id, filterInformation))
        }
    }

    /**
     * The search is stored first, then tracked with its display text or an empty string, then
     * emitted for navigation.
     */
    private fun doSearch(filterInformation: FilterInformation) {
        updateRecentSearches(filterInformation)
        TrackingManager.logSearchAttemptAction(filterInformation.getDisplayText() ?: "")
        action.value = NewSearchEvent(filterInformation)
    }

    /**
     * Uses the box id of the latest store state rather than the constructor's currentBoxId, and
     * does nothing when there is no state or no current box id.
     */
    private fun clearRecentSearches() {
        currentState?.boxes?.currentBoxId?.let { currentBoxId ->
            mainStore.dispatch(BoxesActions.ClearRecentSearches(currentBoxId));
        }
    }

    /**
     * The mapped text stream feeds two subscribers: the clear-button flag on every change, and the
     * throttled prediction lookup.
     */
    fun bindTextListener(textChangeEvent: Observable<TextViewTextChangeEvent>) {
        val textChange = textChangeEvent.map { event -> event.text() }.asString()

        textChange.subscribe({ query ->
            showClearLive.value = query != null && query.isNotBlank()
        }, { error ->
            Log.e(TAG, "updateRecentSearches", error)
        }).addTo(disposables)

        // Queries under three characters become empty so they clear the predictions; throttleLast
        // passes at most the latest query per 500 ms window, so typing "pa" then "par" in one
        // window sends only "par", and switchMap drops a pending lookup when a newer query arrives
        // so stale results never replace newer ones.
        textChange.map { query ->
            if (query.length >= 3) query else ""
        }.throttleLast(500, TimeUnit.MILLISECONDS).switchMap { query ->
            if (query.isNotBlank() && shouldShowPredictiveSearch()) {
                // A failed lookup turns into an empty list so the stream keeps running for later
                // queries.
                PlacesManager.findAutoComplete(placesClient, query).toObservable().onErrorReturn { error ->
                    Log.e(TAG, "There was an error in predictive filter", error)
                    mutableListOf()
                }
            } else {
                Observable.just(emptyList())
            }
        }.map { predictions ->
            predictions.map { prediction ->
                PredictiveSearchInfo(prediction)
            }
        }.subscribe({ results ->
            Log.v(TAG, "Received List -> $results")
            // postValue is needed because throttleLast emits on the computation scheduler, not the
            // main thread.
            predictiveSearchResults.postValue(results)
        }, { error ->
            Log.e(TAG, "There was an error in predictive filter", error)
        }).addTo(disposables)
    }

    /**
     * A new derived LiveData is built on each access, so an observer should keep the instance it
     * got.
     */
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    val clearVisibility: LiveData<Boolean>
        get() = showClearLive

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * Also builds a new mapping per call; it is true while any prediction is held.
     */
    fun getIsPredictiveSearchShowing(): LiveData<Boolean> {
        return Transformations.map(predictiveSearchResults) {
            it.isNotEmpty()
        }
    }

    fun getSearchTerm(): LiveData<String?> {
        return searchCriteriaLive
    }

    /**
     * Both the screen's constructor flag and the remote toggle must be on.
     */
    private fun shouldShowPredictiveSearch(): Boolean {
        return showPredictiveSearch && FirebaseRemoteConfiguration.isPredictiveSearchToggleEnabled
    }

}
