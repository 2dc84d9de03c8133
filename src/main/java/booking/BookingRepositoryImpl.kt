/*
 * Runs the booking search against the search service and keeps its state in memory.
 * saveSearchCriteria starts a search in preFetchJob, which fills searchId from the response. Each
 * page read first waits for that job in clearPreFetch, then polls the service until the page is
 * ready, and wraps the outcome in an ApiResult through call. The activity the user chose is held
 * in selectedActivity. The review, rating and availability calls need it: without it they fail at
 * once with ActivityNotSelectedException, and the click report sends nothing.
 */
package booking

import activity.ActivityListing
import app.activity.model.ActivityReviews2
import app.activity.model.ActivityReviewsPagination
import app.activity.model.ReviewSort
import app.common.util.isNotRunning
import app.common.util.isRunning
import app.common.util.toInt
import app.config.ActivityLoaders
import app.experience.BookingDetails2
import app.friday.api.ConfigManager
import app.friday.dto.BiClickEvent
import app.friday.dto.BiHighlightedEvent
import app.friday.dto.SearchActivity
import app.friday.dto.SearchResults
import app.product.api.HttpClientProvider
import app.product.api.SessionStore
import app.remoteconfig.AppRemoteConfig
import app.tripadvisor.TripAdvisorImages
import app.user.ApiConfig
import app.voucher.ExperienceStatus
import booking.model.FridaySearchCriteria
import com.norvino.smartboxbeneficiary.api.model.Rating as RatingSummary
import com.google.android.gms.maps.model.LatLng
import com.norvino.beneficiary.domain.exceptions.ActivityNotSelectedException
import com.norvino.smartboxbeneficiary.system.LanguageManager
import errors.ApiError
import errors.toApiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kx.ActivityPage
import model.ReviewModel
import org.threeten.bp.LocalDate
import result.ApiResult
import retrofit2.Response
import wv.ActivitySearchCriteria

/**
 * The booking search of the activity-search service: a search is made from the user's criteria
 * (one at a time: the one asked for while another runs is dropped), then its pages are read by its
 * id, polling while the service is still searching. It keeps the activity the user chose, and
 * reaches the product and voucher calls for that activity.
 */
class BookingRepositoryImpl(
    private val fridayApi: ConfigManager,
    private val productApi: HttpClientProvider,
    private val voucherApi: SessionStore,
    private val remoteConfig: AppRemoteConfig,
    private val languageManager: LanguageManager,
    private val userRepository: ApiConfig,
) : BookingRepository {

    /**
     * These three getters are recomputed on every read, so a change of market, language or
     * location applies to the next request. All three are sent lowercase.
     */
    private val marketCode: String get() = ActivityLoaders.marketCode(remoteConfig).lowercase()
    private val languageCode: String get() = languageManager.language.lowercase()
    private val countryCode: String get() = languageManager.location.lowercase()

    /**
     * Null until a search response sets it, and set to null again if a search response has no
     * body. observeSearchId exposes this flow, and saveSearchId overwrites it.
     */
    private val searchId = MutableStateFlow<String?>(null)
    /**
     * The criteria of the last search started; isSameSearchCriteria compares with it.
     */
    private var fridaySearchCriteria: FridaySearchCriteria? = null
    /**
     * The search in flight, or null before the first one; hasActiveSearch and clearPreFetch read
     * it.
     */
    private var preFetchJob: Job? = null
    /**
     * Set by saveFridayStatus, and replaced by fetchAvailability with a copy that carries the
     * fetched days.
     */
    private var selectedActivity: ActivityListing.SelectedActivity? = null
    /**
     * Set only when fetchVoucherDetails succeeds; getSearchCriteria returns it.
     */
    private var upcomingActivity: ActivityListing.ExperienceDetails? = null
    /**
     * Loaded on the first call to getBookingSummary and reused on later calls.
     */
    private var tripAdvisorImages: TripAdvisorImages? = null

    /**
     * Waits for a running search first, so the id returned belongs to the latest search. It throws
     * if no search has given an id.
     */
    override suspend fun fetchSearchId(): String {
        clearPreFetch()
        return searchId.value ?: throw IllegalStateException("No search has been made")
    }

    override fun hasActiveSearch(): Boolean = preFetchJob.isRunning()

    override fun getSearchId(): String? = searchId.value

    override suspend fun fetchActivitiesFirstPage(searchId: String): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        fetchPage { fridayApi.getPlusMapActivities(searchId, 1, mapPageSize(), marketCode, languageCode, countryCode, null) }

    /**
     * Only builds the criteria; nothing is sent until saveSearchCriteria. persons turns a range
     * into a list: "2-4" splits into "2" and "4", giving 2..4 and so "2,3,4", while "2" alone
     * gives first and last both "2", so "2". An empty filter set becomes null.
     */
    override suspend fun createSearch(
        voucherId: String,
        productId: String,
        personCount: String?,
        searchCriteria: ActivitySearchCriteria
    ): FridaySearchCriteria = FridaySearchCriteria(
        productId = productId,
        voucherId = voucherId,
        customerId = userRepository.getUser()?.goldenId,
        dateFrom = searchCriteria.dateFrom?.toString(),
        dateTo = searchCriteria.dateTo?.toString(),
        filters = searchCriteria.filters.ifEmpty { null },
        placeId = searchCriteria.location?.coordinates?.placeId,
        radius = searchCriteria.radius,
        persons = personCount?.split("-")?.let { (it.first().toInt()..it.last().toInt()).joinToString(",") },
        sort = searchCriteria.sort,
        tripAdvisor = searchCriteria.tripAdvisor,
        locationName = searchCriteria.location?.name,
        userName = userRepository.getUser()?.email,
    )

    override suspend fun fetchVoucherDetails(voucherId: String): ApiResult<ActivityListing.ExperienceDetails> = call {
        val experience = voucherApi.getUpcomingExperience(voucherId, countryCode)
        val booking = experience.booking
        // Any status other than "complete" or "confirmed" maps to PENDING, so this mapping never
        // yields UNKNOWN. The raw text is kept in experienceStatus.
        ActivityListing.ExperienceDetails(
            id = experience.id,
            name = experience.name,
            description = experience.description,
            components = experience.components.map { it.name },
            images = experience.images.map { it.url },
            bookingDetails = BookingDetails2(
                isCancellable = booking.isCancellable,
                dateFrom = booking.dateFrom.toLocalDate(),
                dateTo = booking.dateTo?.toLocalDate(),
                status = if (booking.status == "complete" || booking.status == "confirmed") ExperienceStatus.CONFIRMED else ExperienceStatus.PENDING,
                experienceStatus = booking.status,
                cancellationPolicyDays = booking.cancellationPolicyDays,
                cancellableUntilDate = null,
            ),
        ).also { upcomingActivity = it }
    }

    /**
     * page counts from zero and turns into an offset of page times pageSize. With pageSize 10 and
     * page 2, the offset is 20, and the loaded count is 20 plus the reviews received. A null
     * recommended value becomes false.
     */
    override suspend fun fetchProductActivities(productId: String, sort: ReviewSort, page: Int): ApiResult<ActivityReviews2> {
        val selected = selectedActivity ?: return ApiResult.ApiFailure(error = ActivityNotSelectedException().toApiError())
        val pageSize = ActivityLoaders.passengerLimit(remoteConfig)
        return call {
            val reviews = productApi.reviews(productId, selected.id, sort.value, page * pageSize, pageSize)
            ActivityReviews2(
                ActivityReviewsPagination(sort, pageSize, page * pageSize + reviews.data.size, reviews.paging.totalCount),
                reviews.data.map { ReviewModel(it.rating.toDouble(), it.date, it.author, it.comment, it.recommended == true) },
            )
        }
    }

    override suspend fun clearPreFetch() {
        // Suspends until the running search completes; with no search running it returns at once.
        if (preFetchJob.isRunning()) preFetchJob?.join()
    }

    override fun saveSearchId(searchId: String) {
        this.searchId.value = searchId
    }

    override fun isSameSearchCriteria(fridaySearchCriteria: FridaySearchCriteria): Boolean =
        this.fridaySearchCriteria == fridaySearchCriteria

    override suspend fun fetchActivitiesPage(searchId: String, page: Int, pageSize: Int): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        fetchPage { fridayApi.getIncludedListActivities(searchId, page, pageSize, marketCode, languageCode, countryCode, null) }

    /** Every page of the search's map, the first one telling how many there are. */
    override suspend fun fetchActivityDetails(searchId: String): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> {
        val pageSize = mapPageSize()
        val first = fetchPage { fridayApi.getIncludedMapActivities(searchId, 1, pageSize, marketCode, languageCode, countryCode, null) }
        if (first !is ApiResult.ApiSuccess) return first
        val items = first.data.items.toMutableList()
        // The page count is total divided by pageSize, rounded up. With total 45 and pageSize 20,
        // (45+19)/20 = 3, so pages 2 and 3 follow. A total of 20 or less, including 0, gives an
        // empty range.
        for (page in 2..(first.data.total + pageSize - 1) / pageSize) {
            val next = fetchPage { fridayApi.getIncludedMapActivities(searchId, page, pageSize, marketCode, languageCode, countryCode, null) }
            // A failing page returns its failure, and the items gathered so far are dropped.
            if (next is ApiResult.ApiSuccess) items += next.data.items else return next
        }
        // The result keeps the first page's total and facets, with the items of every page.
        return ApiResult.ApiSuccess(first.data.copy(items = items))
    }

    /** Tells the search service that the user opened [xView], the chosen activity's code. */
    override suspend fun updateSearchView(searchId: String, xView: String) {
        val selected = selectedActivity ?: return
        // A failed report is swallowed, so the caller goes on whether or not the service got it.
        runCatching {
            fridayApi.sendClickResult(
                xView, searchId, marketCode, languageCode, countryCode, null,
                BiClickEvent(
                    selected.city, selected.region, countryCode, selected.category, selected.coordinates.latitude,
                    selected.coordinates.longitude, selected.title, selected.isPlus.toInt(), selected.supplierId, selected.category,
                    selected.imageUrl.orEmpty(), selected.rating, selected.reviewCount, selected.code,
                ),
            )
        }
    }

    override suspend fun fetchActivitiesNextPage(searchId: String, page: Int, pageSize: Int): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        fetchPage { fridayApi.getPlusListActivities(searchId, page, pageSize, marketCode, languageCode, countryCode, null) }

    override suspend fun fetchFridayStatus(): ApiResult<ActivityListing.SelectedActivity> =
        selectedActivity?.let { ApiResult.ApiSuccess(it) } ?: ApiResult.ApiFailure(error = ActivityNotSelectedException().toApiError())

    override fun observeSearchId(): StateFlow<String?> = searchId

    /**
     * Throws until fetchVoucherDetails has succeeded at least once.
     */
    override suspend fun getSearchCriteria(): ActivityListing.ExperienceDetails =
        upcomingActivity ?: throw IllegalStateException("No booked experience has been loaded")

    /**
     * A failed load throws to the caller and caches nothing, so the next call tries again.
     */
    override suspend fun getBookingSummary(): TripAdvisorImages =
        tripAdvisorImages ?: withContext(Dispatchers.IO) { productApi.tripAdvisorImages() }.also { tripAdvisorImages = it }

    override suspend fun fetchActivitiesByPage(searchId: String, page: Int, pageSize: Int): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        fetchPage { fridayApi.getExtraNightsListActivities(searchId, page, pageSize, marketCode, languageCode, countryCode, null) }

    override fun saveFridayStatus(activity: ActivityListing.SelectedActivity) {
        selectedActivity = activity
    }

    /** Tells the search service which activities the user was shown: the box's, then the paid ones. */
    override suspend fun saveActivities(activities: List<ActivityListing.ActivityListItem>) {
        // Nothing is sent without both an id and criteria, that is, before a search has been
        // started and has answered.
        val searchId = searchId.value ?: return
        val criteria = fridaySearchCriteria ?: return
        val search = BiHighlightedEvent.Search(criteria.productId, criteria.dateFrom, criteria.dateTo, criteria.locationName)
        // partition gives the non-plus activities first and the plus ones second, so zip labels
        // them "default" and "plus". An empty group is not sent, and each send has its own
        // runCatching, so a failure in the first does not stop the second.
        activities.partition { !it.isPlus }.toList().zip(listOf("default", "plus")).forEach { (group, flavor) ->
            if (group.isNotEmpty()) {
                runCatching {
                    fridayApi.sendListHighlighted(searchId, marketCode, languageCode, countryCode, null, BiHighlightedEvent(search,
                        group.map { BiHighlightedEvent.Item(it.code, it.details.location.coordinates.latitude, it.details.location.coordinates.longitude) }, flavor))
                }
            }
        }
    }

    /** The chosen activity with its days from [dateFrom] on (three months). */
    override suspend fun fetchAvailability(
        productId: String,
        voucherId: String,
        dateFrom: LocalDate,
        isBedBank: Boolean
    ): ApiResult<ActivityListing.SelectedActivity> {
        val selected = selectedActivity ?: return ApiResult.ApiFailure(error = ActivityNotSelectedException().toApiError())
        return call {
            // The availability window runs from dateFrom to dateFrom plus three months. The copy
            // replaces selectedActivity only if the call succeeds.
            selected.copy(availability = productApi.availability(productId, selected.code, dateFrom, dateFrom.plusMonths(3)))
                .also { selectedActivity = it }
        }
    }

    /**
     * Makes the search of [searchCriteria] and returns once it is made; while another search runs,
     * nothing is made and the criteria are dropped.
     */
    override suspend fun saveSearchCriteria(searchCriteria: FridaySearchCriteria, viewType: String) {
        // The launched job is a child of this withContext scope, so the call returns only when the
        // search finishes, and a failure of createSearch is thrown to the caller. Keeping the job
        // lets other coroutines wait on it through clearPreFetch and see it through
        // hasActiveSearch.
        withContext(Dispatchers.IO) {
            if (preFetchJob.isNotRunning()) {
                preFetchJob = launch {
                    // Set before the request, so the criteria stay recorded even if the request
                    // fails.
                    fridaySearchCriteria = searchCriteria
                    val response = fridayApi.createSearch(searchCriteria, viewType, marketCode, languageCode, countryCode, null)
                    searchId.value = response.body()?.searchId
                }
            }
        }
    }

    override suspend fun fetchProductOptions(productId: String): ApiResult<List<RatingSummary>> {
        val selected = selectedActivity ?: return ApiResult.ApiFailure(error = ActivityNotSelectedException().toApiError())
        return call { productApi.ratings(productId, selected.id, languageCode).data.toList() }
    }

    private fun mapPageSize(): Int = ActivityLoaders.mapPageSize(remoteConfig).toInt()

    /**
     * A page of the search service, asked for again every 300 ms while it answers 206 (still
     * searching); its activities as the booking search shows them.
     */
    private suspend fun fetchPage(
        request: suspend () -> Response<out SearchResults>,
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> {
        // Page reads wait for a running search, so they never use the id of the search before it.
        clearPreFetch()
        return call {
            var response = request()
            // The service answers 206 while it is still searching, and polling goes on for as long
            // as it does.
            while (response.code() == 206) {
                delay(300)
                response = request()
            }
            // Retrofit gives a null body for a response that is not successful; that becomes an
            // ApiError carrying the status code and the error text, which call turns into an
            // ApiFailure.
            val page = response.body() ?: throw ApiError("Search failed (${response.code()}): ${response.errorBody()?.string()}")
            // A missing total counts as 0, and missing facets as an empty list.
            ActivityPage(page.total ?: 0, page.items.map { it.toListItem() }, page.facets.orEmpty())
        }
    }

    private fun SearchActivity.toListItem() = ActivityListing.ActivityListItem(
        id = id,
        code = code,
        title = name,
        productId = productId,
        details = ActivityListing.ActivityListItem.Details(category, ActivityListing.ActivityListItem.Location(city, region, LatLng(latitude, longitude))),
        imageUrl = imageUrl,
        rating = rating,
        reviewCount = reviewCount,
        isPlus = isPlus,
        supplierId = supplierId,
    )

    /**
     * The block runs on the IO dispatcher. Any Exception it throws becomes an ApiFailure through
     * toApiError, while a Throwable that is not an Exception propagates to the caller.
     */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                ApiResult.ApiSuccess(block())
            } catch (e: Exception) {
                ApiResult.ApiFailure(error = e.toApiError())
            }
        }
}
