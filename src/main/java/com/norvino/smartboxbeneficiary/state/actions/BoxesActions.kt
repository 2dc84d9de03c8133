/*
 * Holds the box-related store actions and the helpers that produce them. Public creators wrap an
 * action block in NetworkActionCreator and return the (state, store) function the store runs.
 * Internal helpers issue paged VoucherApi and ProductApi requests with RxJava. Box lists are
 * fetched page by page, and RetrieveBoxesPaginatedMapper enriches each page. Activity locations
 * are requested all at once when the total is known, or from a single first page when it is not;
 * the pages are then merged and passed to handlers that dispatch the result. Page sizes and count
 * caps are read from remote configuration on each access, and disposableMap keeps per-request
 * cancellation flags.
 */
package com.norvino.smartboxbeneficiary.state.actions

import android.content.Context
import android.os.Parcelable

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.api.model.Review
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.models.getQueryText
import com.norvino.smartboxbeneficiary.extensions.models.getCoordinates
import com.norvino.smartboxbeneficiary.extensions.models.getRadius
import com.norvino.smartboxbeneficiary.extensions.models.api.toReview
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.state.transformers.DetailedProductActivitiesLocationToPaginatedActivitiesTransformer
import com.norvino.smartboxbeneficiary.state.transformers.ProductActivitiesLocationToPaginatedActivitiesTransformer
import com.norvino.smartboxbeneficiary.state.transformers.VoucherRegisteredToPageOfBoxesTransformer
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

import tw.geothings.rekotlin.Action
import tw.geothings.rekotlin.StoreType

object BoxesActions {

    private const val TAG = "BoxesActions"
    /**
     * Maps a request key to its cancellation flag. startRequest sets it to false and cancelRequest
     * sets it to true. finishRequest removes the key.
     */
    internal val disposableMap = HashMap<String, Boolean>()

    /**
     * In the activity location mappers, total carries the capped total count and offset carries
     * the offset the page was requested at. Both are nullable and default to 0.
     */
    data class Page<out T : Any>(val total: Int? = 0, val offset: Int? = 0, val data: List<T>)

    /**
     * Read from remote configuration on every access rather than cached, so requestBoxes and
     * getUnknownAmountOfBoxes see the current value.
     */
    internal val BOXES_PER_PAGE: Int
        get() = FirebaseRemoteConfiguration.getLong("voucherPageSize").toInt()

    val ITEMS_PER_PAGE: Int
        get() = FirebaseRemoteConfiguration.getLong("activitiesPageSize").toInt()

    data class UpdateRetrievedBoxes(val boxes: List<Box>, val override: Boolean = false, val error: AppError? = null) : Action
    data class RegisterBoxEnd(val box: Box? = null, val error: AppError? = null) : Action
    data class RegisterBoxStart(val boxId: String) : Action
    data class BoxMainImagePreloaded(val boxId: String) : Action
    object RetrieveBoxesStart : Action
    object RetrieveBoxesFromStorage : Action
    data class RetrieveBoxesEnd(val boxes: List<Box>? = null, val error: AppError? = null) : Action
    data class RetrieveNewActivityEnd(val activity: BaseActivity?, val error: AppError? = null) : Action
    data class RetrieveActivityEnd(
        val activityId: String,
        val activity: Activity?,
        val shouldUpdateId: Boolean,
        val error: AppError? = null
    ) : Action


    data class RetrieveActivityRatingsEnd(
            val activity: Activity,
            val error: AppError? = null
    ) : Action

    object RetrieveActivityRatingsStart : Action

    data class UpdateReviews(
            val activityId: String,
            val reviewsInformation: ActivityReviewsInformation,
            val mostRecent: Boolean
    ) : Action

    data class ClearReviews(
            val activityId: String
    ) : Action

    object RetrieveActivityReviewsStart : Action
    data class RetrieveActivityStart(val activityId: String?) : Action
    data class RetrieveActivitiesEnd(val box: Box?, val error: AppError? = null) : Action
    data class RetrieveActivitiesLocationsEnd(val box: Box?, val error: AppError? = null, val currentActivityId: String? = null) : Action
    object RetrieveActivitiesStart : Action
    object RetrieveActivitiesLocationsStart : Action
    data class UpdateBoxStatus(val boxId: String, val status: Box.Status) : Action
    data class ClearRecentSearches(val boxId: String) : Action
    data class UpdateRecentSearches(val boxId: String, val filterInformation: FilterInformation) : Action
    object ClearCurrentBox : Action
    object ClearCurrentBoxFailure : Action
    data class ResetBoxState(val currentBoxId: String) : Action

    object ClearError : Action
    object NoNetworkAction : Action
    object ClearNoNetworkAction : Action

    /**
     * Completable.create defers the work, so BoxMainImagePreloader runs only when the returned
     * Completable is subscribed.
     */
    internal fun preloadBoxMainImage(box: Box, context: Context): Completable {
        return Completable.create(BoxMainImagePreloader(box, context))
    }

    /**
     * Returns a store thunk: the store later calls the function with state and store, and
     * RetrieveBoxSummary does the work. The tracking actions are optional and forwarded as given.
     */
    fun retrieveBoxSummary(voucherCode: String, context: Context,
                           failAction: TrackingActions? = null, successAction: TrackingActions? = null
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(RetrieveBoxSummary(voucherCode, context, failAction, successAction))


    /**
     * errorTitle is required and the tracking actions are optional. The arguments reach
     * AuthenticateCurrentBoxAction in the same order, whereas AuthenticateBoxAction takes
     * errorTitle before the tracking actions.
     */
    fun authenticateCurrentBox(voucherConfirmationCode: String, failAction: TrackingActions? = null,
                               successAction: TrackingActions? = null, errorTitle: Int
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(AuthenticateCurrentBoxAction(voucherConfirmationCode, failAction, successAction, errorTitle))

    fun authenticateBox(
        voucherCode: String, voucherConfirmationCode: String, failAction: TrackingActions? = null,
        successAction: TrackingActions? = null, errorTitle: Int
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
        NetworkActionCreator(AuthenticateBoxAction(voucherCode, voucherConfirmationCode, errorTitle, failAction, successAction))

    /**
     * Does nothing outside retail mode. In retail mode it first dispatches a retrieved box list
     * holding only this box, then makes that box current, through the global mainStore rather than
     * a passed-in store.
     */
    internal fun onRetailMode(state: NorvinoState, box: Box) {
        if (state.authentication.isRetailMode) {
            mainStore.dispatch(RetrieveBoxesEnd(boxes = listOf(box)))
            mainStore.dispatch(UpdateCurrentBox(box))
        }
    }

    data class RedeemVoucherEnd(val currentBox: Box, val error: AppError? = null) : Action

    object RedeemVoucherStart : Action


    fun registerBox(box: Box, typeOfSourceScreen: Int): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(RegisterBoxAction(box, typeOfSourceScreen))

    /**
     * function is called as (offset, limit, language) and must return one page, as
     * retrieveBoxesPaginated does.
     */
    fun buildBoxesRequests(
            language: String,
            offset: Int,
            function: Function3<Int, Int, String, Single<Page<Box>>>
    ): Single<List<Box>> {
            return getUnknownAmountOfBoxes(language, offset, function)
    }

    /**
     * Requests the first page at offset with BOXES_PER_PAGE items. UnknownBoxesPageMapper, which
     * also gets language and function, maps that page. UnknownAmountOfBoxesMapper then flat-maps
     * the result into the final list of boxes.
     */
    private fun getUnknownAmountOfBoxes(
        language: String,
        offset: Int,
        function: Function3<Int, Int, String, Single<Page<Box>>>
    ): Single<List<Box>> = function(offset, BOXES_PER_PAGE, language)
            .map(UnknownBoxesPageMapper(language, function))
            .flatMap(UnknownAmountOfBoxesMapper)

    /**
     * Builds one request per BOXES_PER_PAGE step, starting at startOffset and stopping before
     * countLimit. For example, startOffset 0, countLimit 25 and page size 10 give offsets 0, 10
     * and 20. If countLimit is not above startOffset, the list is empty.
     */
    internal fun requestBoxes(
        startOffset: Int,
        countLimit: Int,
        language: String,
        function: Function3<Int, Int, String, Single<Page<Box>>>
    ): List<Single<Page<Box>>> {
        return mutableListOf<Single<Page<Box>>>().apply {
            var offset = startOffset
            while (offset < countLimit) {
                this.add(function(offset, BOXES_PER_PAGE, language))
                offset += BOXES_PER_PAGE
            }
        }
    }


    /**
     * Fetches one page of registered vouchers, turns it into a Page of boxes with
     * VoucherRegisteredToPageOfBoxesTransformer given the offset, and lets
     * RetrieveBoxesPaginatedMapper add experience and booking details. The parameter order
     * (offset, limit, language) matches the function type used by buildBoxesRequests.
     */
    fun retrieveBoxesPaginated(
            offset: Int,
            limit: Int,
            language: String
    ): Single<Page<Box>> {
        return VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                .getRegisteredVouchersAsync(language, offset, limit)
                .compose(VoucherRegisteredToPageOfBoxesTransformer(offset))
                .flatMap(RetrieveBoxesPaginatedMapper(language))
    }

    data class CreateBoxBookingDetails(val box: Box) : Action

    internal fun retrieveBookingDetails(
            voucherCode: String,
            partnerId: String,
            experienceId: String,
            date: LocalDateTime): Single<BookingDetails> {
        // API errors are replaced by the value from BookingDetailsErrorHandler, so
        // subscribers get onSuccess unless that handler itself throws.
        return VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                .getBookingDetailsAsync(voucherCode, partnerId, experienceId)
                .onErrorReturn(BookingDetailsErrorHandler(voucherCode, date))
    }

    /**
     * Decides where the next activities request starts. If there is no current box, or the sort,
     * filter or date differ from those stored on it, the result is 0 so loading restarts.
     * Otherwise, startOffset -1 with activities loaded returns -1. A startOffset that points at a
     * loaded, preloaded activity returns the start of its page: ITEMS_PER_PAGE 20 and startOffset
     * 45 give 40. If neither applies, the result is 0 when the list is complete and the loaded
     * count otherwise.
     */
    internal fun calculateOffset(
        currentBox: Box?,
        filterInformation: FilterInformation,
        sortId: String?,
        startDate: LocalDate?,
        startOffset: Int
    ): Int {

        // With no box, each stored value compares as null, but the isBoxAvailable check still
        // forces 0.
        val isBoxModified = sortId != currentBox?.sort ||
                filterInformation != currentBox?.filter ||
                startDate != currentBox?.date

        val isBoxAvailable = currentBox != null

        if (isBoxAvailable && !isBoxModified)
            // With -1 and nothing loaded, control falls to the last branch, which yields 0 because
            // the loaded size is 0.
            if (startOffset == -1 && (currentBox?.activities?.size ?: 0) > 0) {
                return -1
            } else if (startOffset > -1 && startOffset < (currentBox?.activities?.size ?: 0) &&
                    currentBox?.activities?.get(startOffset).isPreloaded()) {
                // Start from the beginning of the page holding the requested activity
                return startOffset / ITEMS_PER_PAGE * ITEMS_PER_PAGE
            } else {
                // For example, 60 loaded of totalExperienceCount 60 returns 0, while 40 of 60
                // returns 40 so the next page follows the loaded ones. A null total always returns
                // the loaded size.
                if (currentBox?.totalExperienceCount != null && (currentBox.activities?.size ?: 0) >= currentBox.totalExperienceCount) {
                    return 0
                }
                return currentBox?.activities?.size ?: 0
            }
        else {
            return 0
        }
    }

    /**
     * startOffset defaults to -1, the value handled by the first branch of calculateOffset. The
     * sort defaults to "selection".
     */
    fun retrieveActivities(
            boxId: String,
            filter: FilterInformation = FilterInformation(),
            listSort: String? = "selection",
            date: LocalDate? = null,
            startOffset: Int = -1
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? = NetworkActionCreator(
            RetrieveActivitiesAction(listSort, boxId, filter, date, startOffset)
    )

    /**
     * Unlike retrieveSelfRedeemActivitiesLocations, this takes a date and passes the filter to
     * RetrieveActivitiesLocationsBlock as given.
     */
    fun retrieveActivitiesLocations(
            boxId: String,
            filter: FilterInformation = FilterInformation(),
            listSort: String? = "selection",
            date: LocalDate? = null
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? = NetworkActionCreator(
            RetrieveActivitiesLocationsBlock(boxId, filter, date, listSort)
    )

    /**
     * Has no date parameter. SelfRedeemActivitiesLocationsAction replaces the filter radius and
     * passes a null start date.
     */
    fun retrieveSelfRedeemActivitiesLocations(
            boxId: String,
            filter: FilterInformation = FilterInformation(),
            listSort: String? = "selection"
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? = NetworkActionCreator(
            SelfRedeemActivitiesLocationsAction(filter, boxId, listSort)
    )

    /**
     * Shared by the location action blocks. It first dispatches RetrieveActivitiesLocationsStart,
     * then reads the box's productId and type from state; if either is null, !! throws after Start
     * has been dispatched and before any request is sent. It builds the page requests with
     * function as the page fetcher, merges them with ActivitiesLocationsPagesMerger and
     * subscribes. The outcome reaches the store only through the success and error handlers.
     */
    internal fun retrieveActivitiesLocations(
            state: NorvinoState,
            store: StoreType<NorvinoState>,
            boxId: String,
            locationsPageSize: Int,
            totalCount: Int,
            filter: FilterInformation = FilterInformation(),
            startDate: LocalDate?,
            sortId: String? = "selection",
            function: (offset: Int, limit: Int, productId: String, searchText: String, date: LocalDate?, sortId: String?, brand: String, country: String, coordinates: String?, radius: String?) -> Single<Page<PaginatedActivities>>) {

        store.dispatch(RetrieveActivitiesLocationsStart)

        val currentBox = state.boxes.boxes[boxId]
        val productId = currentBox?.productId!!

        // Brand and country are read when the call is made and go into every page request.
        val brand = FirebaseRemoteConfiguration.brand
        val country = LanguageManager.location

        val type = state.boxes.boxes[boxId]?.type!!

        buildActivityLocationsRequests(
                totalCount, locationsPageSize, productId, filter, startDate, sortId, brand, country, function)
                .map(ActivitiesLocationsPagesMerger)
                .subscribeBy(
                        onError = RetrieveActivitiesLocationsErrorHandler(store, state, boxId),
                        onSuccess = RetrieveActivitiesLocationsSuccessHandler(state, type, sortId, filter, startDate, store)
                )
    }

    private fun buildActivityLocationsRequests(
            totalCount: Int,
            locationsPageSize: Int,
            productId: String,
            filter: FilterInformation,
            startDate: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            function: (offset: Int, limit: Int, productId: String, searchText: String, date: LocalDate?, sortId: String?, brand: String, country: String, coordinates: String?, radius: String?) -> Single<Page<PaginatedActivities>>
    ): Single<List<Page<PaginatedActivities>>> {
            // A positive totalCount lets every page request be issued up front. Zero or a negative
            // count starts from a single request at offset 0 and leaves the rest to
            // UnknownActivitiesPageMapper.
            return if (totalCount > 0) {
                // A null query text becomes an empty search string, while coordinates and radius
                // pass through from the filter as they are.
                getKnownAmountOfActivities(
                    startOffset = 0,
                    pageSize = locationsPageSize,
                    totalActivities = totalCount,
                    productId = productId,
                    searchText = filter.getQueryText() ?: "",
                    date = startDate,
                    sortId = sortId,
                    brand = brand,
                    country = country,
                    coordinates = filter.getCoordinates(),
                    radius = filter.getRadius(),
                    function = function
                )
            } else {
                getUnknownAmountOfActivities(
                    startOffset = 0,
                    pageSize = locationsPageSize,
                    productId = productId,
                    searchText = filter.getQueryText() ?: "",
                    date = startDate,
                    sortId = sortId,
                    brand = brand,
                    country = country,
                    coordinates = filter.getCoordinates(),
                    radius = filter.getRadius(),
                    function = function
                )
            }
    }

    /**
     * Sends only the first request, at startOffset. UnknownActivitiesPageMapper receives that page
     * together with pageSize, every query parameter and function, and UnknownActivitiesZipMapper
     * flat-maps its output into the list of pages.
     */
    private fun getUnknownAmountOfActivities(
            startOffset: Int = 0,
            pageSize: Int,
            productId: String,
            searchText: String,
            date: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            coordinates: String? = null,
            radius: String? = null,
            function: (offset: Int, limit: Int, productId: String, searchText: String, date: LocalDate?, sortId: String?, brand: String, country: String, coordinates: String?, radius: String?) -> Single<Page<PaginatedActivities>>
    ): Single<List<Page<PaginatedActivities>>> =
            function(startOffset, pageSize, productId, searchText, date, sortId, brand, country, coordinates, radius)
                    .map(UnknownActivitiesPageMapper(pageSize, productId, searchText, date, sortId, brand, country, coordinates, radius, function))
                    .flatMap(UnknownActivitiesZipMapper)

    /**
     * Creates every page request up front through requestNormalMapActivityLocations, using
     * whichever function the caller passed, including the self-redeem fetcher.
     */
    private fun getKnownAmountOfActivities(
            startOffset: Int = 0,
            pageSize: Int,
            totalActivities: Int,
            productId: String,
            searchText: String,
            date: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            coordinates: String? = null,
            radius: String? = null,
            function: (offset: Int, limit: Int, productId: String, searchText: String, date: LocalDate?, sortId: String?, brand: String, country: String, coordinates: String?, radius: String?) -> Single<Page<PaginatedActivities>>
    ): Single<List<Page<PaginatedActivities>>> {

        val requests = arrayListOf<Single<Page<PaginatedActivities>>>()

        requests.addAll(requestNormalMapActivityLocations(startOffset, pageSize, totalActivities, productId, searchText, date, sortId, brand, country, coordinates, radius, function))

        // Wrapping the list in Single.just leaves combining the page requests to
        // KnownAmountActivitiesZip.
        return Single.just(requests).flatMap(KnownAmountActivitiesZip)
    }

    /**
     * Offsets start at startOffset and grow by pageSize while they are below countLimit. For
     * example, pageSize 50 and countLimit 120 give offsets 0, 50 and 100, and each request asks
     * for a full pageSize.
     */
    internal fun requestNormalMapActivityLocations(
            startOffset: Int,
            pageSize: Int,
            countLimit: Int,
            productId: String,
            searchText: String,
            date: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            coordinates: String? = null,
            radius: String? = null,
            function: (offset: Int, limit: Int, productId: String, searchText: String, date: LocalDate?, sortId: String?, brand: String, country: String, coordinates: String?, radius: String?) -> Single<Page<PaginatedActivities>>
    ): List<Single<Page<PaginatedActivities>>> {
        val requests = arrayListOf<Single<Page<PaginatedActivities>>>()
        var offset = startOffset
        while (offset < countLimit) {
            requests.add(function(offset, pageSize, productId, searchText, date, sortId, brand, country, coordinates, radius))
            offset += pageSize
        }
        return requests
    }

    /**
     * Fetches one page from the detailed locations endpoint, whose arguments take radius before
     * coordinates, the reverse of this method's parameters. SelfRedeemActivityLocationsPageMapper
     * turns the result into a Page whose total is capped by detailedLocationsCountCap.
     */
    internal fun retrieveSelfRedeemActivityLocationsPage(
            startOffset: Int = 0,
            pageSize: Int = 0,
            productId: String,
            searchText: String,
            date: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            coordinates: String? = null,
            radius: String? = null
    ): Single<Page<PaginatedActivities>> =
            ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                    .getDetailedActivitiesLocationsByProductAsync(
                            productId
                            , startOffset
                            , pageSize
                            , searchText
                            , date
                            , brand
                            , country
                            , radius
                            , coordinates
                            , sortId
                    )
                    .compose(DetailedProductActivitiesLocationToPaginatedActivitiesTransformer())
                    .map(SelfRedeemActivityLocationsPageMapper(startOffset))


    /**
     * Caps a location total with the remote value detailedLocationsCountCap, through
     * applyCountCap.
     */
    internal fun applyActivitiesLocationsCountCap(countLimit: Int) =
            applyCountCap("detailedLocationsCountCap", countLimit)

    /**
     * Same shape as retrieveSelfRedeemActivityLocationsPage, but it uses the non-detailed endpoint
     * and transformer, and its mapper caps the total with activitiesCountCap.
     */
    internal fun retrieveNormalMapActivityLocationsPage(
            startOffset: Int = 0,
            pageSize: Int = 0,
            productId: String,
            searchText: String,
            date: LocalDate?,
            sortId: String?,
            brand: String,
            country: String,
            coordinates: String? = null,
            radius: String? = null
    ): Single<Page<PaginatedActivities>> =
            // Fetches a page of activity locations of the product
            ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                    .getActivitiesLocationsByProductAsync(
                            productId
                            , startOffset
                            , pageSize
                            , searchText
                            , date
                            , brand
                            , country
                            , radius
                            , coordinates
                            , sortId
                    )
                    .compose(ProductActivitiesLocationToPaginatedActivitiesTransformer())
                    .map(NormalMapActivityLocationsPageMapper(startOffset))

    internal fun applyActivitiesCountCap(countLimit: Int) =
            applyCountCap("activitiesCountCap", countLimit)

    // Limits the count to the remotely configured cap, if a positive one is set
    private fun applyCountCap(cap: String, countLimit: Int): Int {
        // For example, a cap of 100 with countLimit 250 gives 100, and with countLimit 30 gives
        // 30. A cap of 0 or less returns countLimit unchanged.
        val maxResults = FirebaseRemoteConfiguration.getLong(cap)
        val maxPages = if (maxResults > 0) maxResults.toInt() else countLimit
        return if (countLimit > maxPages) maxPages else countLimit
    }

    /**
     * shouldUpdateId defaults to true and is forwarded to RetrieveActivityBlock.
     */
    fun retrieveActivity(boxId: String, activityId: String, shouldUpdateId: Boolean = true
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(RetrieveActivityBlock(boxId, activityId, shouldUpdateId))

    fun redeemVoucher(box: Box, activity: Activity?): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(RedeemVoucherAction(activity, box))

    /**
     * The caller supplies and owns the CompositeDisposable that is handed to
     * BookingAvailabilityRetriever.
     */
    fun retrieveBookingAvailability(boxId: String, activityId: String, disposables: CompositeDisposable
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(BookingAvailabilityRetriever(activityId, boxId, disposables))

    data class RetrieveBookingAvailabilityEnd(val boxId: String,
                                              val currentActivityBooking: CurrentActivityBooking,
                                              val error: AppError? = null) : Action

    object RetrieveBookingAvailabilityStart : Action

    object PerformBookingStart : Action

    data class PerformBookingEnd(val box: Box,
                                 val userInfo: UserInfo? = null,
                                 val error: AppError? = null) : Action

    data class SaveCurrentActivityBooking(val boxId: String, val currentActivityBooking: CurrentActivityBooking) : Action
    data class ClearCurrentActivityBooking(val boxId: String) : Action

    fun performBooking(box: Box, currentActivityBooking: CurrentActivityBooking
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
            NetworkActionCreator(PerformBookingAction(currentActivityBooking, box))

    /**
     * Failure path: passes selectedDate, bookingAvailability and a BookingFailedLogger to
     * multipleLet. It then dispatches SetError before PerformBookingEnd, which carries the
     * unchanged box and the error, and logs throwable, which may be null.
     */
    internal fun handleErrorBooking(
            box: Box, currentActivityBooking: CurrentActivityBooking,
            error: AppError, throwable: Throwable?, store: StoreType<NorvinoState>) {

        multipleLet(currentActivityBooking.selectedDate, currentActivityBooking.bookingAvailability,
                BookingFailedLogger(box, currentActivityBooking, error))

        store.dispatch(GlobalActions.SetError(error))
        store.dispatch(PerformBookingEnd(box, error = error))
        Log.i(TAG, "Redeem voucher failed.", throwable)
    }

    /**
     * Success path: passes the booking data to multipleLet with BookingCompletedLogger, saves
     * credentials, then dispatches PerformBookingEnd with a copy of the box marked isRedeemed; the
     * passed box is not modified. userInfo must be non-null, otherwise !! throws before anything
     * is dispatched.
     */
    internal fun handleSuccessBooking(
            box: Box,
            currentActivityBooking: CurrentActivityBooking,
            store: StoreType<NorvinoState>) {
        multipleLet(currentActivityBooking.selectedDate, currentActivityBooking.bookingAvailability,
                BookingCompletedLogger(box, currentActivityBooking))

        // Store the booking's user info with the local authentication info
        val localFullUserInfo = FullUserInfo.loadLocalFullUserInfo(AuthenticationInfo.getLocalAuthenticationInfo())
        storeUserCredentials(FullUserInfo(currentActivityBooking.userInfo!!,
                localFullUserInfo.authenticationInfo))

        val redeemedBox = box.copy(isRedeemed = true)
        store.dispatch(PerformBookingEnd(redeemedBox, currentActivityBooking.userInfo, error = null))

        Log.i(TAG, "Redeem voucher successfully completed.")
    }

    /**
     * Each review's position in the API array is passed to toReview as its index.
     */
    private fun transformReviews(apiReviews: Array<Review>): List<com.norvino.smartboxbeneficiary.services.activity.model.Review> =
            apiReviews.mapIndexed { index, review -> review.toReview(index) }

    fun retrieveActivityRatings(productId: String, activity: Activity
    ): (NorvinoState, StoreType<NorvinoState>) -> Action? =
        NetworkActionCreator(ActivityRatingsRetriever(productId, activity))

    object ClearCurrentExperience : Action

    object ClearCurrentSearchAndActivities : Action

    data class SetCurrentExperienceIndex(val index: Long) : Action

    data class SetCurrentActivityId(val activityId: String) : Action

    object ClearCurrentActivity : Action

    data class UpdateViewedActivities(val activityId: String) : Action

    data class UpdateCalledActivities(val activityId: String) : Action

    object RetrieveCalledViewedActivities : Action

    data class UpdateCurrentBox(val box: Box) : Action

    data class InactivateCurrentBox(val currentBoxId: String) : Action

    data class SaveLayoutManagerState(val layoutManagerState: Parcelable) : Action

    object ClearAllBoxes : Action
    object ClearTempBox : Action

    /**
     * Sets the key to false, meaning not cancelled. Calling it again for a running or cancelled
     * key resets the key to false.
     */
    fun startRequest(action: String) {
        disposableMap[action] = false //Not disposed
    }

    /**
     * Only an existing key that is still false is flipped to true. Unknown or already cancelled
     * keys are left as they are, apart from the debug log.
     */
    fun cancelRequest(action: String) {
        Log.d(TAG, " -- Checking DISPOSE -> $action -> contains: ${disposableMap.containsKey(action)} -> isDisposed ${disposableMap[action]}")
        if(disposableMap.containsKey(action) && disposableMap[action] == false) {
            Log.d(TAG, " -- DISPOSE -> $action")
            disposableMap[action] = true
        }
    }
    object FinishRequest : Action

    /**
     * Removes the key whatever its flag, so a later cancelRequest for it does nothing until
     * startRequest is called again.
     */
    fun finishRequest(action: String) {
        disposableMap.remove(action)
    }

}
