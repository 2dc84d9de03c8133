/*
 * Builds the homepage box list and turns taps on it into navigation and store actions.
 * retrieveBoxes shows locally stored boxes first, then replaces them with a remote fetch when
 * connectivity is up. boxData and loadingBoxIdLive feed adapterInfo, where getDataList sorts the
 * boxes, may insert a buy-box row and adds section headers. The adapter's PublishSubject sends
 * click actions that resolve a position back to a Box through adapterInfo. The scroll state is
 * kept both in layoutManagerState and in the main store, so it can be restored from the store.
 */
package com.norvino.smartboxbeneficiary.views.homepage.viewmodels

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.findBox
import com.norvino.smartboxbeneficiary.extensions.learnMoreLink
import com.norvino.smartboxbeneficiary.extensions.isCinemaBox
import com.norvino.smartboxbeneficiary.extensions.isDogBox
import com.norvino.smartboxbeneficiary.extensions.isHomeBuyBoxEnabled
import com.norvino.smartboxbeneficiary.extensions.isNativeBookingFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isNotBooked
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.extensions.isUnavailable
import com.norvino.smartboxbeneficiary.extensions.logBoxViewedAction
import com.norvino.smartboxbeneficiary.extensions.logBuyBoxSelected
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.services.box.BoxesServiceImpl
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ContentState
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.BoxInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.BuyBoxInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.HeaderInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.HeaderTypeInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.UpcomingInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickBoxLearnMoreAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickBoxOptionsAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickBoxPassAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickBuyBoxAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickCardAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickUpcomingCardAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickUpcomingLearnMoreAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType
import com.norvino.smartboxbeneficiary.views.base.viewmodels.NavigationDrawerViewModel
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlin.comparisons.compareBy
import org.koin.android.ext.android.inject

class HomepageViewModel(application: Application) : NavigationDrawerViewModel(application) {

    /**
     * Koin's inject returns a lazy delegate, resolved on first use. Local boxes come through this
     * service, while the remote fetch in retrieveBoxes calls BoxesServiceImpl directly.
     */
    private val boxesService: BoxesService by getApplication<Application>().inject()

    /**
     * Lazy, so the remote-config value is read once, on the first openLink call, and later config
     * changes are not seen by this instance.
     */
    private val learnMoreLink: String by lazy {
        FirebaseRemoteConfiguration.learnMoreLink
    }

    /**
     * The list's saved scroll state. It is filled from the store only while still null, in
     * getLayoutManagerState, and overwritten by saveLayoutManager.
     */
    val layoutManagerState = MutableLiveData<Parcelable>()

    /**
     * One-off commands for the screen: save the scroll state, or open one of the two learn-more
     * targets.
     */
    val homepageAction = MutableLiveData<HomepageAction>()

    private val boxData = MutableLiveData<List<Box>>()

    /**
     * Id of the box whose row shows a loading state. A blank value marks no row. It is set from
     * intent parameters and reset to "" after a successful remote retrieval.
     */
    private val loadingBoxIdLive = MutableLiveData<String>()

    val layoutDisplay: LiveData<Pair<List<Box>, Boolean>> =
        boxData.zipLiveData(connectivityStateLive.distinctUntilChanged())

    /**
     * A null list or null id is replaced by an empty list or "", so getDataList always gets
     * non-null input and a missing id marks no row as loading.
     */
    val adapterInfo: LiveData<List<Info>> =
        Transformations.map(zipNullableLiveData(boxData, loadingBoxIdLive)) { pair ->
            getDataList(pair.first ?: listOf(), pair.second ?: "")
        }

    /**
     * Once true, goToBoxDetails and goToUpcomingExperienceDetails do nothing, so a repeated tap
     * cannot navigate twice. Nothing in this class sets it back to false.
     */
    var wereEventsLogged = false

    override fun updateState(newState: NorvinoState) {
        Log.v(TAG, "currentState: $currentState | newState: $newState")

        clearCurrentActivity(newState)

        getLayoutManagerState(newState)

        super.updateState(newState)
    }

    fun retrieveBoxes() {
        Log.v(TAG, "retrieveBoxes start")

        // Taken before the local read and passed to the remote retrieval.
        val startTime = System.currentTimeMillis()

        // Local read on the main thread, then remote fetch on io, with the result applied on the
        // main thread. On failure boxData keeps its current list, or gets an empty one, so
        // observers still get a value. On success the remote list replaces it and the loading row
        // is cleared.
        Single.just(Unit)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                boxesService.retrieveLocalBoxesInformation()
                    .doOnSuccess { boxes ->
                        if (boxes.isNotEmpty()) {
                            // Cached boxes are shown at once. An empty cache instead starts the
                            // global loading state until the remote result arrives.
                            boxData.value = boxes
                        } else {
                            mainStore.dispatch(GlobalActions.LoadingStart)
                        }
                    }
            }
            .map { return@map connectivityBehaviour.connectivityState.value }
            .observeOn(Schedulers.io())
            .flatMap {
                // Only a true connectivity value triggers the remote fetch. Otherwise the
                // connectivity state is cleared and the chain fails with NoNetworkException, which
                // ends in onError.
                if (it==true) {
                    BoxesServiceImpl.retrieveRemoteBoxesInformation(startTime)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                } else {
                    connectivityBehaviour.forceClear()
                    Single.error(NoNetworkException())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Log.i(TAG, "Boxes retrieval failed.", it)
                    boxData.value = boxData.value ?: listOf()
                },
                onSuccess = {
                    Log.i(TAG, "Boxes retrieval successfully completed.")
                    boxData.value = it
                    loadingBoxIdLive.value = ""
                }
            )
            .addTo(disposables)
    }

    /**
     * Restores the store's saved scroll state only the first time, so a later state update cannot
     * overwrite a position the screen already holds.
     */
    private fun getLayoutManagerState(newState: NorvinoState) {
        if (layoutManagerState.value == null) {
            layoutManagerState.postValue(newState.boxes.layoutManagerState)
        }
    }

    fun openLink() {
        openLinkAction(learnMoreLink, null)
    }

    /**
     * Kept locally and in the store, so getLayoutManagerState can restore it for a new instance.
     */
    fun saveLayoutManager(layoutManagerState: Parcelable) {
        this.layoutManagerState.value = layoutManagerState
        mainStore.dispatch(BoxesActions.SaveLayoutManagerState(layoutManagerState))
    }

    /**
     * The subscription is added to disposables. Position-based actions resolve their Box first and
     * are dropped when the row holds none.
     */
    fun setAdapterSubject(publishSubject: PublishSubject<ClickAction>) {
        publishSubject.subscribe { action ->
            when (action) {
                is ClickCardAction -> getValueAtPosition(action.position)?.let { goToBoxDetails(it) }
                is ClickUpcomingCardAction -> getValueAtPosition(action.position)?.let { goToUpcomingExperienceDetails(it) }
                is ClickBoxOptionsAction -> getValueAtPosition(action.position)?.let { goToBoxOptions(it) }
                is ClickBoxPassAction -> getValueAtPosition(action.position)?.let { goToBoxPass(it) }
                // These are single objects matched by equality and carry no position.
                ClickBoxLearnMoreAction -> goToBoxLearnMore()
                ClickUpcomingLearnMoreAction -> goToUpcomingLearnMore()
                ClickBuyBoxAction -> goToBuyBox()
            }
        }.addTo(disposables)
    }

    private fun goToBuyBox() {
        TrackingManager.logBuyBoxSelected()
        openLinkAction(WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.BUY_BOX).url, "BookingWeb")
    }

    /**
     * Asks the screen to save its scroll state before navigating, even when no box is found.
     * Header and buy-box rows give null. UpcomingInfo is a BoxInfo, as the sort in getDataList
     * requires, so upcoming rows resolve too.
     */
    private fun getValueAtPosition(position: Int): Box? {
        saveLayoutManagerState()

        return (adapterInfo.value?.get(position) as? BoxInfo)?.box
    }

    private fun goToUpcomingExperienceDetails(box: Box) {
        if (!wereEventsLogged) {
            wereEventsLogged = true

            // Cancels the pending retrieveBoxes request before the current box is changed and the
            // screen switches.
            BoxesActions.cancelRequest("retrieveBoxes")

            mainStore.dispatch(BoxesActions.UpdateCurrentBox(box = box))

            navigationBehaviour.goToScreen(ScreenEvent.GoToUpcomingExperienceDetailsScreen(box.id))
        }
    }

    fun getCurrentBox(currentBoxId: String) = currentState?.boxes?.findBox(currentBoxId)

    private fun goToBoxDetails(box: Box) {
        if (!wereEventsLogged) {
            wereEventsLogged = true

            TrackingManager.logBoxViewedAction(box.productId)

            Log.d(TAG, " -- Going to DISPOSE")

            BoxesActions.cancelRequest("retrieveBoxes")

            mainStore.dispatch(BoxesActions.UpdateCurrentBox(box = box))

            // Branch order decides the screen: the cinema check wins over dog, and both win over
            // the stay check.
            when {
                box.isCinemaBox() -> navigationBehaviour.goToScreen(ScreenEvent.GoToCinemaBoxBoxDetailsScreen(box.id))
                box.isDogBox -> navigationBehaviour.goToScreen(ScreenEvent.GoToDogBoxBoxDetailsScreen(box.id))
                // An unbooked stay box goes to the old screen only while native booking is off.
                // Booked boxes, or any box with the toggle on, fall through to the generic details
                // screen.
                box.isStayBox() && box.isNotBooked() && !FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled -> navigationBehaviour.goToScreen(ScreenEvent.GoToOldStayBoxDetailsScreen(box.id))
                else -> navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsScreen(box.id, box.productId))
            }
        }
    }

    /**
     * Unlike the details routes, this and goToBoxPass have no wereEventsLogged guard.
     */
    private fun goToBoxOptions(box: Box) {
        mainStore.dispatch(BoxesActions.UpdateCurrentBox(box = box))
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxOptionsScreen(box.id, true))
    }

    private fun goToBoxPass(box: Box) {
        mainStore.dispatch(BoxesActions.UpdateCurrentBox(box = box))
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(box.id))
    }

    private fun saveLayoutManagerState() {
        homepageAction.value = SaveLayoutManagerState
    }

    private fun goToBoxLearnMore() {
        homepageAction.value = GoToBoxLearnMoreAction
    }

    private fun goToUpcomingLearnMore() {
        homepageAction.value = GoToUpcomingLearnMoreAction
    }

    /**
     * The box id marks a row as loading. A non-null error is shown under the unavailable-boxes
     * title.
     */
    fun updateIntentParameters(boxId: String?, error: String?) {
        updateLoadingBox(boxId)

        if (error != null) {
            mainStore.dispatch(
                GlobalActions.SetError(AppError(title = R.string.homepage_unavailable_boxes_title, message = error))
            )
        }
    }

    /**
     * A null id is ignored, so this never clears the loading row. Only a successful retrieveBoxes
     * does.
     */
    fun updateLoadingBox(boxId: String?) {
        if (boxId != null) {
            loadingBoxIdLive.value = boxId
        }
    }

    /**
     * Does nothing until a state has been received.
     */
    fun updateCancellationPolicy() {
        currentState?.let {
            ContentState.updateCancellationPolicy(false, contentState = it.content)
        }
    }

    /**
     * Returns the flat adapter list: sorted box rows, an optional buy-box row, and a HeaderInfo
     * before each new section. Every row's headerIndex is the index in the result of its section
     * header.
     */
    private fun getDataList(boxes: Collection<Box>, loadingBoxId: String): ArrayList<Info> {
        Log.d(TAG, "getDataList: $boxes")

        val result = ArrayList<Info>()

        var previousHeaderInfo: HeaderInfo? = null

        // Each box becomes an UpcomingInfo or BoxInfo. Rows are sorted by header type in enum
        // order, available before unavailable (false sorts first), then by booking start date,
        // expiration date, name and voucher code. compareBy puts nulls first.
        boxes.map {
            val isLoading = !loadingBoxId.isBlank() && (it.id == loadingBoxId)
            val headerType = HeaderType.getHeaderType(it)
            when (headerType) {
                HeaderType.UPCOMING -> UpcomingInfo(it, headerType, isLoading)
                else -> BoxInfo(it, headerType, isLoading)
            }
        }
            .sortedWith(
                compareBy(
                    BoxInfo::headerType,
                    { it.box.isUnavailable() },
                    { it.box.booking?.startDate },
                    { it.box.expirationDate },
                    { it.box.name },
                    { it.box.voucherCode }
                )
            )
            .toMutableList<HeaderTypeInfo>()
            .apply {
                // After sorting, rows of one header type are contiguous. The buy-box row goes
                // right after the last ACTIVE row, else after the last UPCOMING row, else at the
                // top as NONE, which gets no header.
                if (FirebaseRemoteConfiguration.isHomeBuyBoxEnabled && boxes.isNotEmpty()) {
                    val activePosition = indexOfLast { it.headerType == HeaderType.ACTIVE }
                    val upcomingPosition = indexOfLast { it.headerType == HeaderType.UPCOMING }
                    when {
                        activePosition != -1 -> add(activePosition + 1, BuyBoxInfo(HeaderType.ACTIVE))
                        upcomingPosition != -1 -> add(upcomingPosition + 1, BuyBoxInfo(HeaderType.UPCOMING))
                        else -> add(0, BuyBoxInfo(HeaderType.NONE))
                    }
                }
            }
            .apply {
                // Counts the headers already added. A header's index in result is that count plus
                // the current row's position.
                var previousHeaderPosition = 0

                // Example: [A1 ACTIVE, A2 ACTIVE, buy box ACTIVE, U1 UPCOMING] gives a header at 0
                // for A1, then A2 and the buy box also get 0. U1 gets a header at 1+3=4, so the
                // result is [H, A1, A2, BB, H, U1].
                forEachIndexed { position, boxInfo ->
                    if (isSameHeaderType(previousHeaderInfo?.headerType, boxInfo.headerType) && isSameHeaderType(boxInfo.headerType, HeaderType.NONE)) {
                        // A header is added when the type differs from the last header's type and
                        // is not NONE, since isSameHeaderType returns true for different types.
                        previousHeaderInfo = addNewHeader(result, boxInfo, previousHeaderPosition, position)

                        updateBoxIndex(boxInfo, previousHeaderPosition + position)

                        previousHeaderPosition++
                    } else {
                        // Rows under an existing header take its index. Rows before any header,
                        // such as NONE, take 0.
                        updateBoxIndex(boxInfo, previousHeaderInfo?.headerIndex ?: 0)
                    }

                    result.add(boxInfo)
                }
            }

        Log.d(TAG, "getDataList result: $result")

        return result
    }

    // Returns true when the two header types differ
    private fun isSameHeaderType(headerType: HeaderType?, otherHeaderType: HeaderType?): Boolean {
        Log.d(TAG, "isSameHeaderType: $headerType $otherHeaderType -> ${headerType == otherHeaderType}")

        return headerType != otherHeaderType
    }

    /**
     * The header is appended here, before the caller adds the row, so it sits directly above the
     * first row of its section.
     */
    private fun addNewHeader(result: ArrayList<Info>, boxInfo: HeaderTypeInfo, previousHeaderPosition: Int, position: Int): HeaderInfo {
        return HeaderInfo(boxInfo.headerType).apply {
            headerIndex = previousHeaderPosition + position

            result.add(this)

            Log.d(TAG, "addNewHeader: $this")
        }
    }

    private fun updateBoxIndex(boxInfo: HeaderTypeInfo, index: Int) {
        Log.d(TAG, "updateBoxIndex: $boxInfo $index")

        boxInfo.headerIndex = index
    }

    companion object {
        const val TAG = "HomepageViewModel"
    }
}
