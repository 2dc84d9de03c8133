/*
 * Backs a screen that shows one activity's overall rating and its reviews. updateState copies
 * store state into LiveData fields. Ratings come from store dispatches and pages of reviews from
 * ActivitiesService. dataToDisplay zips the box, ratings, reviews, loading flag and connectivity
 * into one list of Info rows. Reviews posted from the store pass through reviewsIntermediaryLive
 * into reviewsLive until the screen starts leaving. Sort changes and new scroll offsets each
 * trigger a fetch that starts after the reviews already loaded.
 */
package com.norvino.smartboxbeneficiary.views.overallratings.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.getMainStore
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.findActivity
import com.norvino.smartboxbeneficiary.extensions.findBox
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.hadNetworkError
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.logChangeReviewsSort
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.Rating
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.ListRatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.ReviewsSortInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.SingleRatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating.ReviewsSortClickAction
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.getKoin

/**
 * A reviewPosition of zero or more is a review to scroll to, and it forces the MOST_RECENT sort
 * for the first fetch; a negative value means no scroll and no forced sort.
 */
class OverallRatingsViewModel(
    application: Application,
    private val fullActivityId: FullActivityId,
    reviewPosition: Int
) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Resolved from Koin on first use; init calls retrieveReviews, so in practice this happens
     * during construction.
     */
    private val activitiesService by lazy {
        application.getKoin().get<ActivitiesService>()
    }

    /**
     * Only a trigger: each distinct value starts a fetch, but the fetch offset is the number of
     * reviews already loaded, not this value.
     */
    private val offsetLiveData = MutableLiveData<Int>()
    private val reviewsSortTypeLive = MutableLiveData<ReviewSortType>()
    private val ratingsLive = MutableLiveData<ListRatingInfo>()
    /**
     * Receives the (sort, reviews) pair posted from store state; only its distinct values are
     * copied on into reviewsLive.
     */
    private val reviewsIntermediaryLive = MutableLiveData<Pair<ReviewSortType, ActivityReviewsInformation?>>()
    /**
     * The pair actually displayed; it is set directly to (type, null) on a sort change so
     * skeletons show while the new sort loads.
     */
    private val reviewsLive = MediatorLiveData<Pair<ReviewSortType, ActivityReviewsInformation?>>()
    private val currentBoxLive = MutableLiveData<Box>()
    private val activityLive = MutableLiveData<Activity>()
    private val sortClickedLive = MutableLiveData<List<Pair<ReviewSortType, Boolean>>>()
    /**
     * Starts as (sort, 0), and its sources never set a new value; they only start fetches. As a
     * MediatorLiveData it runs those sources only while reviewsRequestContentLive has an active
     * observer.
     */
    private val reviewsRequestLive = MediatorLiveData<Pair<ReviewSortType, Int>>()
    private val scrollToLive = MutableLiveData<Int>()
    private val showLoadingLive = MutableLiveData<Boolean>()
    private val connectivityBehaviour = ConnectivityBehaviour()

    // Requests the ratings each time the current box or activity changes
    private val ratingsRequestLive: LiveData<Unit> = Transformations.map(
        currentBoxLive
            .distinctUntilChanged { it?.id }
            .zipLiveData(activityLive.distinctUntilChanged { it?.id })
    ) { pair ->
        if (pair != null) {
            val (box, activity) = pair
            // The dispatch runs inside the map, so ratings are requested only while
            // ratingRequestLive is observed; a box without productId sends an empty string.
            getMainStore().dispatch(
                BoxesActions.retrieveActivityRatings(
                    box.productId ?: "", activity
                )
            )
        }
    }

    /**
     * Set when the store reports a network error for boxes, and cleared on the first update that
     * is connected, which also refetches once.
     */
    private var networkActionCreatorError = false

    private val dataToDisplay: LiveData<List<Info>> =
        Transformations.map(
            zipNullableLiveData(
                currentBoxLive,
                ratingsLive,
                reviewsLive,
                showLoadingLive,
                connectivityBehaviour.connectivityState
            )
        ) {
            // Any of the five values may be null until its source has emitted.
            val (box, ratings, reviewsInfo, showLoading, connected) = it

            val dataToDisplay = ArrayList<Info>()

            if (ratings != null) {
                dataToDisplay.add(ratings)
            } else {
                // Placeholder rating block: no average, no reviews, and one row of three skeleton
                // ratings.
                dataToDisplay.add(
                    ListRatingInfo(
                        0f,
                        0,
                        listOf(
                            listOf(
                                RatingSkeletonInfo(Rating()),
                                RatingSkeletonInfo(Rating()),
                                RatingSkeletonInfo(Rating())
                            )
                        )
                    )
                )
            }

            // reviewsLive starts as null, so no sort header and no review rows appear until a pair
            // arrives; the header is enabled only when connectivity is known to be true.
            if (reviewsInfo != null) {
                dataToDisplay.add(
                    ReviewsSortInfo(
                        reviewsInfo.first,
                        connected == true
                    )
                )
                val reviews = convertReviewsToReviewInfo(reviewsInfo.second)
                if (reviews != null) {
                    dataToDisplay.addAll(reviews)
                } else {
                    // Until reviews arrive, one skeleton is shown per expected review, or 20 when
                    // the ratings are unknown. If that count is 0 or less, no skeletons are added.
                    val max = ratings?.reviewsNumber ?: 20
                    for (i in 1..max) {
                        dataToDisplay.add(ReviewSkeletonInfo(i))
                    }
                }

                // Add the loader if loading and allowed
                reviewsInfo.second?.let { data ->
                    if (data.localPagination.currentCount < data.localPagination.totalCount && showLoading == true) {
                        dataToDisplay.add(LoadingInfo())
                    }
                }
            }

            // Recomputed on every rebuild; with reviewPosition 4 this posts 4 + 1 (sort header) +
            // 1 (ratings) = 6.
            if (reviewPosition >= 0) {
                scrollToLive.value = convertToRecyclerPosition(reviewPosition, hasRatings())
            }

            // A skeleton that ends the list drops its separator.
            dataToDisplay.lastOrNull()?.let {
                if (it is ReviewSkeletonInfo) {
                    it.hideSeparator()
                }
            }

            dataToDisplay
        }

    // The first row always holds the ratings: their skeleton while there are none yet, and the
    // rating item even when it has no grid rows
    private fun hasRatings(): Boolean {
        return true
    }

    private var isLeaving = false

    /**
     * A null throwable does nothing; otherwise the loader is turned off and a titled error is
     * posted.
     */
    private fun showError(it: Throwable?) {
        // Hide the loader
        it?.let {
            showLoadingLive.postValue(false)

            errorLive.postValue(AppErrorFactory.from(it, R.string.error_title))
        }
    }

    init {
        addBehaviour(connectivityBehaviour)

        // Null makes the first rebuild show only the ratings block, and true allows the loader
        // once reviews exist.
        reviewsLive.value = null
        showLoadingLive.value = true

        // Without a scroll target the sort is null, so the first fetch uses reviewsSortTypeLive,
        // which is still empty at this point.
        val sort = if (reviewPosition >= 0) ReviewSortType.MOST_RECENT else null
        reviewsRequestLive.value = Pair(sort ?: ReviewSortType.MOST_RECENT, 0)
        // The order matters: reviewsLive is reset to (type, null) before the fetch, so the fetch
        // counts zero loaded reviews and the new sort starts from the top.
        reviewsRequestLive.addSource(reviewsSortTypeLive.distinctUntilChanged()) {
            it?.let { type ->
                TrackingManager.logChangeReviewsSort(
                    fullActivityId.productId,
                    fullActivityId.activityId,
                    type
                )
                reviewsLive.value = Pair(type, null)
                retrieveReviews(type)
            }
        }

        // A new item count fetches the next page, starting after the reviews already loaded; the
        // same count posted twice is dropped by distinctUntilChanged.
        reviewsRequestLive.addSource(offsetLiveData.distinctUntilChanged()) { offset ->
            offset?.let {
                val currentReviewsSize = reviewsLive.value?.second?.reviews?.size ?: 0
                Log.v(TAG, "Received offset: $offset -> converted to $currentReviewsSize")
                retrieveReviews()
            }
        }

        // Once clearReviews has set isLeaving, store updates, including the cleared reviews, no
        // longer reach the display.
        reviewsLive.addSource(reviewsIntermediaryLive.distinctUntilChanged()) {
            it?.let { (type, reviewsInfo) ->
                if (!isLeaving) {
                    reviewsLive.value = Pair(type, reviewsInfo)
                }
            }
        }


        retrieveReviews(sort)
    }

    /**
     * The offset is the count of reviews now shown, and the sort is the argument or else the
     * current selection. The result is only logged; rows reach the screen through store state in
     * updateReviews, and a failure goes to showError.
     */
    private fun retrieveReviews(sortTye: ReviewSortType? = null) {
        val currentReviewsSize = reviewsLive.value?.second?.reviews?.size ?: 0

        activitiesService.retrieveReviews(
            fullActivityId.boxId,
            fullActivityId.activityId,
            currentReviewsSize,
            sortType = sortTye ?: reviewsSortTypeLive.value
        )
            .subscribe(
                {
                    Log.v(TAG, "Result was $it")
                },
                {
                    Log.v(TAG, "Error in retrieveReviews", it)

                    showError(it)
                }
            )
            .addTo(disposables)
    }

    /**
     * Nothing is restored here beyond a log line.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    /**
     * Nothing is saved here beyond a log line.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * Each update posts reviews, activity, ratings and box in this order; these values land on the
     * main thread later, not at once.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        updateReviews(newState)
        updateCurrentActivity(newState)
        updateCurrentRatings(newState)

        updateCurrentBox(newState)

        // An error in a state with no connection is kept, so the refetch waits for the first state
        // that is connected.
        if (newState.boxes.hadNetworkError()) {
            networkActionCreatorError = true
        }

        if (newState.global.isConnected && networkActionCreatorError) {
            networkActionCreatorError = false
            retrieveInfo()
        }

        super.updateState(newState)
    }

    private fun retrieveInfo() {
        // Does nothing unless both a box and an activity have been received. Because they come
        // through postValue, the ones read here may lag the state just handled.
        multipleLet(currentBoxLive.value, activityLive.value) { currentBox, currentActivity ->
            getMainStore().dispatch(
                BoxesActions.retrieveActivityRatings(
                    currentBox.productId ?: "", currentActivity
                )
            )

            retrieveReviews()
        }
    }

    private fun updateCurrentBox(state: NorvinoState) {
        currentBoxLive.postValue(state.boxes.getCurrentBox())
    }

    private fun updateCurrentActivity(state: NorvinoState) {
        Log.d(TAG, "updateCurrentActivity")
        activityLive.postValue(state.currentActivity)
    }

    private fun updateCurrentRatings(state: NorvinoState) {
        Log.d(TAG, "updateCurrentRatings")
        // Ratings are posted only when the current activity has a ratings list; a missing average
        // or count shows as 0.
        state.currentActivity?.let { activity ->
            activity.ratings?.let { ratings ->
                ratingsLive.postValue(
                    ListRatingInfo(
                        activity.averageRating ?: 0f,
                        activity.reviewsNumber ?: 0,
                        transformRatingToRatingInfo(ratings)
                    )
                )
            }
        }
    }

    /**
     * Called with the adapter's item count; see offsetLiveData for how it becomes a fetch.
     */
    fun updateLastPosition(totalItemsCount: Int) {
        offsetLiveData.postValue(totalItemsCount)
    }

    private fun updateReviews(newState: NorvinoState) {
        // If the box or activity is missing from state, the pair carries null reviews, which the
        // display shows as skeletons; the sort defaults to MOST_RECENT when the box has none.
        val box = newState.boxes.findBox(fullActivityId.boxId)
        val activity = box?.let { findActivity(it, fullActivityId.activityId) }
        val reviews = activity?.reviews
        val reviewsType = box?.reviewsSortType ?: ReviewSortType.MOST_RECENT

        reviewsIntermediaryLive.postValue(Pair(reviewsType, reviews))
    }

    /**
     * Null stays null, so skeletons show; an empty review list gives no review rows.
     */
    private fun convertReviewsToReviewInfo(reviews: ActivityReviewsInformation?): List<Info>? {
        return reviews?.let {
            it.reviews.map { review ->
                ReviewInfo(review, false)
            }
        }
    }

    /**
     * Pads the list so it fills a full grid: 5 becomes 6 in two rows of 3, 7 becomes 8 in two rows
     * of 4, 10 and 11 become 12 in three rows of 4. One to four ratings form one row of
     * SingleRatingInfo. Zero, or more than 12, gives an empty grid.
     */
    private fun transformRatingToRatingInfo(ratings: List<Rating>): List<List<RatingInfo>> {
        val listSize = ratings.size
        val copy = ratings.toMutableList()

        when (listSize) {
            5, 7, 11 -> copy.add(Rating())
            10 -> copy.addAll(listOf(Rating(), Rating()))
        }

        return when (copy.size) {
            1, 2, 3, 4 -> {
                listOf(
                    copy.map {
                        SingleRatingInfo(it)
                    }
                )
            }
            6, 9 -> {
                copy.map {
                    RatingInfo(it)
                }.chunked(3)
            }
            8, 12 -> {
                copy.map {
                    RatingInfo(it)
                }.chunked(4)
            }
            else -> {
                emptyList()
            }
        }
    }

    val reviewsRequestContentLive: LiveData<Pair<ReviewSortType, Int>>
        get() = reviewsRequestLive

    val reviewsSortLive: LiveData<ReviewSortType>
        get() = reviewsSortTypeLive

    /**
     * Returns the mutable field itself, so callers can also write the current activity.
     */
    fun getCurrentActivityLive(): MutableLiveData<Activity> {
        return activityLive
    }

    val ratingRequestLive: LiveData<Unit>
        get() = ratingsRequestLive

    val dataToDisplayLive: LiveData<List<Info>>
        get() = dataToDisplay

    fun getSortClickedLive(): LiveData<List<Pair<ReviewSortType, Boolean>>> {
        return sortClickedLive
    }

    val scrollToPosition: LiveData<Int>
        get() = scrollToLive

    /**
     * Navigation happens first, then the store is told to clear this activity's reviews, and
     * further review updates stop reaching the display.
     */
    fun backPressed() {
        goBackOneScreen()
        clearReviews()
    }

    /**
     * Only ReviewsSortClickAction is handled; any other click action is ignored.
     */
    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {
        subject
            .subscribe {
                when (it) {
                    is ReviewsSortClickAction -> onSortClickedEvent()
                }
            }
            .addTo(disposables)
    }

    /**
     * Marks the option that matches the current box's sort; with no box yet, none is marked.
     */
    private fun onSortClickedEvent() {
        sortClickedLive.value = ReviewSortType.values().map { sortType ->
            Pair(sortType, sortType == currentBoxLive.value?.reviewsSortType)
        }
    }

    /**
     * Picking an option that is not selected changes the sort, and picking the selected one
     * changes nothing. Either way the options list is reset to empty afterwards.
     */
    fun updateSortListeners(listeners: List<Observable<Pair<ReviewSortType, Boolean>>>) {
        Observable.merge(listeners)
            .throttle()
            .subscribe {
                it?.let { (sortType, isSelect) ->
                    if (!isSelect) {
                        reviewsSortTypeLive.value = sortType
                    }
                }
                sortClickedLive.value = listOf()
            }
            .addTo(disposables)
    }

    fun setToolbarClick(navigationClicks: Observable<Any>) {
        navigationClicks
            .subscribe {
                backPressed()
            }
            .addTo(disposables)
    }

    /**
     * Only turns the loader back on; the offset and the loaded reviews stay as they are.
     */
    fun clearOffset() {
        showLoadingLive.postValue(true)
    }

    private fun clearReviews() {
        isLeaving = true
        getMainStore().dispatch(BoxesActions.ClearReviews(fullActivityId.activityId))
    }

    /**
     * Adds one row for the sort header and one for the ratings block when present.
     */
    private fun convertToRecyclerPosition(reviewPosition: Int, hasRatings: Boolean): Int {
        val ratingOffset = if (hasRatings) 1 else 0
        return reviewPosition + 1/*sort*/ + ratingOffset
    }

    companion object {
        const val TAG = "OverallRatingsViewModel"
    }
}
