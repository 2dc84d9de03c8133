/*
 * Keeps one activity search session in memory and serves activity lists, map pages, facets,
 * details, reviews, ratings and TripAdvisor images through injected APIs, returning each outcome
 * as an ApiResult. createFridayPayload builds the search criteria. preFetchActivities stores those
 * criteria and runs a job that creates the search, stores the returned searchId and publishes it
 * to a StateFlow. Every list, map and facet read joins that job while it runs, then polls while
 * the server answers 206. The four-argument getSelectedActivity needs an activity stored earlier
 * by setSelectedActivity or saveFridayStatus, and it replaces that activity with one enriched by
 * details, availability, reviews and images.
 */
package app.booking.activity

import android.text.TextUtils
import android.util.Log
import app.activity.model.ActivityModel.ActivityListItem
import app.activity.model.ActivityModel.ActivityMapItem
import app.activity.model.ActivityModel.ExperienceDetails
import app.activity.model.ActivityModel.SelectedActivity
import app.activity.model.FridaySearchCriteria
import app.booking.facet.FacetItem
import app.booking.review.RatingsMapper
import app.booking.review.ReviewsMapper
import app.cms.CmsService
import app.common.error.AnalyticsEvent
import app.common.error.ApiError
import app.common.model.ActivityPage
import app.common.model.RatingSummary
import app.common.util.ApiResult
import app.common.util.DateFormatter
import app.common.util.isNotRunning
import app.common.util.isRunning
import app.common.util.toApiError
import app.common.util.toInt
import app.config.ActivityLoaders
import app.filter.ActivityFilter
import app.friday.api.ConfigManager
import app.friday.dto.BiClickEvent
import app.friday.dto.BiHighlightedEvent
import app.friday.dto.ListSearchResponse
import app.friday.dto.MapSearchResponse
import app.language.LanguageManager
import app.logging.LogNonFatalUseCase
import app.product.api.HttpClientProvider
import app.product.api.SessionStore
import app.remoteconfig.AppRemoteConfig
import app.retail.RemoteConfig
import app.activity.model.ReviewSort
import app.review.ReviewsPage
import app.search.ActivitySearchCriteria
import app.time.CalendarDate
import app.toggle.FeatureFlag
import app.toggle.ToggleService
import app.tripadvisor.TripAdvisorImages
import app.user.ApiConfig
import booking.BookingRepository
import com.norvino.beneficiary.api.model.ActivityDetailsWithBedbankInfo
import com.norvino.beneficiary.api.model.ActivityReviews
import com.norvino.beneficiary.api.model.BookingAvailability
import com.norvino.beneficiary.core.utils.MathUtils
import com.norvino.beneficiary.domain.exceptions.ActivityNotSelectedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Implements BookingRepository. All session state lives in plain mutable fields of this instance,
 * so two instances never share a search, selected activity or image cache.
 */
class BookingActivitiesRepositoryImpl(
    private val fridayApi: ConfigManager,
    private val voucherApi: SessionStore,
    private val productApi: HttpClientProvider,
    private val cmsService: CmsService,
    private val languageManager: LanguageManager,
    private val firebaseRemoteConfig: AppRemoteConfig,
    private val toggleServiceImpl: ToggleService,
    private val userRepository: ApiConfig,
    private val retailModeRepository: RemoteConfig,
    private val logNonFatalUseCase: LogNonFatalUseCase,
) : BookingRepository {

    /**
     * Read from remote config once, on first access, and then fixed for the life of this instance.
     * It serves as the review page size, so reviews page n starts at offset n * passengerLimit.
     */
    private val passengerLimit: Int by lazy {
        ActivityLoaders.passengerLimit(firebaseRemoteConfig)
    }

    /**
     * Unlike passengerLimit, this is read from remote config again on every access, so a changed
     * config applies to the next API call.
     */
    private val marketCode: String
        get() = ActivityLoaders.marketCode(firebaseRemoteConfig).lowercase()

    /**
     * Language and country are re-read on every access and lowercased with Kotlin's
     * locale-independent lowercase(). getUpcomingActivity and the four-argument
     * getSelectedActivity build their own values instead.
     */
    private val languageCode: String get() = languageManager.language().lowercase()
    private val countryCode: String get() = languageManager.country().lowercase()

    /**
     * Turns a range such as "2-4" into "2,3,4" by building the inclusive range from the first part
     * to the last and stripping brackets and spaces from the list's toString. A single value "3"
     * gives "3", because the first and last parts are the same. A reversed range such as "5-3"
     * gives an empty string, and null stays null.
     */
    private fun expandPersonCountRange(personCount: String?): String? =
        personCount?.split("-")?.takeIf { it.isNotEmpty() }?.let { parts ->
            (parts.first().toInt()..parts.last().toInt()).toList().toString().replace("[", "").replace("]", "").replace(" ", "")
        }

    private val passengerLimitValue: Int get() = passengerLimit
    /**
     * Checked on every call, so switching the toggle takes effect without recreating the
     * repository.
     */
    private val tripAdvisorEnabled: Boolean get() = toggleServiceImpl.isEnabled(FeatureFlag.TRIP_ADVISOR_TOGGLE)


    /**
     * Receives the searchId value when publishSearchId runs. It stays null until the first
     * publish, and observeSearchId exposes it read-only.
     */
    private val _correlationId = MutableStateFlow<String?>(null)
    private val correlationIdFlow: StateFlow<String?> = _correlationId
    /**
     * A cache filled by getTripAdvisorImages after a successful CMS call. A failed call leaves it
     * null, so a later call tries again.
     */
    private var tripAdvisorImages: TripAdvisorImages? = null
    private var upcomingActivity: ExperienceDetails? = null
    /**
     * Set by saveCorrelationId and passed to every search API call. It is null until that method
     * is called.
     */
    private var correlationId: String? = null
    /**
     * Stored inside the pre-fetch job just before the search is created. isSameSearchCriteria,
     * updateSearchFilters and highlight tracking read it.
     */
    private var fridaySearchCriteria: FridaySearchCriteria? = null
    /**
     * The job launched by preFetchActivities. Reads of lists, maps and facets join it while it
     * runs, so they see the searchId it stores.
     */
    private var preFetchJob : Job? = null
    private var selectedActivity: SelectedActivity? = null
    /**
     * Taken from the createSearch response body. It is null until a search succeeds, and it
     * becomes null again when a response has no body.
     */
    private var searchId: String? = null


    /**
     * Plain accessors over the session fields. They let the tracking methods read the same state
     * the search methods write.
     */
    fun getCorrelationId() = correlationId
    fun getPreFetchJob() = preFetchJob
    fun setPreFetchJob(job: Job?) {
        preFetchJob = job
    }
    fun getFridaySearchCriteria() = fridaySearchCriteria
    fun setFridaySearchCriteria(criteria: FridaySearchCriteria?) {
        fridaySearchCriteria = criteria
    }
    fun getBiSearchId() = searchId
    fun getSelectedActivity() : SelectedActivity? = selectedActivity

    fun setSearchId(id: String?) {searchId = id}
    fun setSelectedActivity(activity: SelectedActivity?) {
        selectedActivity = activity
    }

    /**
     * The stored searchId, or null before a search has been created.
     */
    override suspend fun fetchSearchId(): String? = searchId
    /**
     * Reports false when no pre-fetch job was ever set. Otherwise it returns whatever isRunning
     * reports for the stored job.
     */
    override fun hasActiveSearch(): Boolean = preFetchJob?.isRunning() ?: false
    override fun getSearchId(): String?  = searchId

    /**
     * Sends the stored searchId as criteria with page and page size both 0, and keeps only the
     * facets from the response. fetchListFacets supplies the searchId after waiting for the
     * pre-fetch.
     */
    suspend fun getIncludedListFacets(): ApiResult<List<FacetItem>> = fetchListFacets { criteria ->
        fridayApi.getIncludedListActivities(criteria, 0, 0, marketCode, languageCode, countryCode, correlationId)
    }

    suspend fun getIncludedMapFacets(): ApiResult<List<FacetItem>>  = fetchMapFacets { criteria ->
        fridayApi.getIncludedMapActivities(criteria, 0, 0, marketCode, languageCode, countryCode, correlationId)
    }

    /**
     * Compares with the equals of FridaySearchCriteria. Before any search is stored, the stored
     * value is null, so the result is false.
     */
    override fun isSameSearchCriteria(fridaySearchCriteria : FridaySearchCriteria) : Boolean  =
        this.fridaySearchCriteria == fridaySearchCriteria

    override fun saveCorrelationId(correlationId : String) {
        this.correlationId = correlationId
    }

    /**
     * The call runs on IO, and the result is mapped and cached in upcomingActivity. Any exception,
     * from the call or from mapping, becomes a Failure and leaves the previous cache as it was.
     * Country is lowercased with the language manager's locale here, not with countryCode.
     */
    override suspend fun getUpcomingActivity(id: String): ApiResult<ExperienceDetails>{
        return runCatching {
            val upcomingExperienceDto = withContext(Dispatchers.IO) {
                voucherApi.getUpcomingExperience(id, languageManager.country().lowercase(languageManager.locale()))
            }
            upcomingActivity = ExperienceMappers.toExperienceDetails(upcomingExperienceDto)
            ApiResult.Success(upcomingActivity!!)
        }.getOrElse { ApiResult.Failure(error = it.toApiError()) }
    }

    /**
     * Returns the value cached by getUpcomingActivity without a network call. It is null if no
     * fetch has succeeded.
     */
    override suspend fun getStoredUpcomingActivity(): ExperienceDetails? = upcomingActivity

    /**
     * Needs a stored selected activity and otherwise fails with ActivityNotSelectedException. The
     * activity's code is used when present, with id as the fallback. Paging is by offset, so page
     * 2 with a limit of 10 asks for 10 reviews starting at offset 20.
     */
    override suspend fun getReviews(id: String, sort: ReviewSort, page: Int): ApiResult<ReviewsPage>  {
        val selectedActivity = selectedActivity ?: return ApiResult.Failure(
            error = ActivityNotSelectedException().toApiError(),
        )

        return try {
            val activityReviews = withContext(Dispatchers.IO) {
                productApi.reviews(
                    selectedActivity.code() ?: id, selectedActivity.name() ?: "", null,
                    0, sort.value(), page * passengerLimitValue, passengerLimitValue,
                )
            }
            ApiResult.Success(ReviewsMapper.toReviews(activityReviews))
        } catch (e: Exception) {
            ApiResult.Failure(error = e.toApiError())
        }
    }

    /**
     * Returns the cache, or null, without contacting the CMS when images are already cached or the
     * toggle is off. Otherwise it makes one CMS call and caches the value. A Failure stores null,
     * so the next call tries again.
     */
    override suspend fun getTripAdvisorImages(): TripAdvisorImages? {
        if (tripAdvisorImages != null || !tripAdvisorEnabled) return tripAdvisorImages
        val images = cmsService.tripAdvisorImages()
        tripAdvisorImages = when (images) {
            is ApiResult.Failure -> null
            is ApiResult.Success -> images.value
        }
        return tripAdvisorImages
    }

    /**
     * Same selection rule as getReviews. The activity's name falls back to its title, and the
     * lowercased country is sent with it.
     */
    override suspend fun getRatings(id: String): ApiResult<List<RatingSummary>> {
        val selectedActivity = selectedActivity ?: return ApiResult.Failure(
            error = ActivityNotSelectedException().toApiError(),
        )

        return try {
            val ratingSummary = withContext(Dispatchers.IO) {
                productApi.ratings(
                    selectedActivity.code() ?: id,
                    selectedActivity.name() ?: selectedActivity.title(), null, countryCode, 0,
                )
            }
            val ratings = RatingsMapper.toRatings(ratingSummary)
            ApiResult.Success(ratings)
        } catch (e: Exception) {
            ApiResult.Failure(error = e.toApiError())
        }
    }

    /**
     * No network call. It succeeds only when an activity was stored earlier through
     * saveFridayStatus or setSelectedActivity.
     */
    override suspend fun fetchFridayStatus(): ApiResult<SelectedActivity> {
        val selected = selectedActivity ?: return ApiResult.Failure(error = ActivityNotSelectedException().toApiError())
        return ApiResult.Success(selected)
    }

    override fun saveFridayStatus(activity: SelectedActivity) {
        selectedActivity = activity
    }

    /**
     * Copies the current searchId into the StateFlow. StateFlow does not emit a value equal to the
     * current one, so publishing the same id twice notifies collectors only once.
     */
    override suspend fun publishSearchId() {
        _correlationId.update { searchId }
    }
    override fun observeSearchId(): StateFlow<String?> = correlationIdFlow

    /**
     * Suspends only while the pre-fetch job runs. join also returns when the job is cancelled, so
     * a caller cannot tell that apart from completion.
     */
    override suspend fun awaitPreFetch() {
        if (preFetchJob.isRunning()) {
            preFetchJob?.join()
        }
    }

    /**
     * Dates are formatted as yyyy-MM-dd, and either one stays null when absent. customerId is null
     * when there is no user. personCount "1-3" becomes persons "1,2,3", and location fields are
     * null when the criteria have no location.
     */
    override suspend fun createFridayPayload(
        voucherId: String,
        productId: String,
        personCount: String?,
        searchCriteria: ActivitySearchCriteria,
    ): FridaySearchCriteria {
        val user = userRepository.getUser()
        return FridaySearchCriteria(
            productId = productId,
            voucherId = voucherId,
            customerId = user?.goldenId(),
            dateFrom = searchCriteria.dates()?.from()?.let { DateFormatter.format(it, "yyyy-MM-dd") },
            dateTo = searchCriteria.dates()?.to()?.let { DateFormatter.format(it, "yyyy-MM-dd") },
            filters = searchCriteria.filters(),
            searchType = "default",
            placeId = searchCriteria.location()?.coordinates()?.placeId(),
            radius = searchCriteria.location()?.radius(),
            persons = expandPersonCountRange(personCount),
            sort = searchCriteria.sort(),
            tripAdvisor = searchCriteria.tripAdvisor(),
            locationName = searchCriteria.location()?.name(),
        )
    }

    /**
     * Does nothing when no criteria are stored. An empty filter list and a blank sort become null,
     * while tripAdvisor is copied unchanged. preFetchActivities launches nothing while a pre-fetch
     * is running, so in that case these filters are not sent.
     */
    override suspend fun updateSearchFilters(
        filters: List<ActivityFilter>?,
        sort: String?,
        tripAdvisor: String?,
        viewType: String,
    ) {
        val criteria = fridaySearchCriteria ?: return
        preFetchActivities(
            criteria.copy(
                filters = if (!filters.isNullOrEmpty()) filters else null,
                sort = if (!sort.isNullOrBlank()) sort else null,
                tripAdvisor = tripAdvisor,
            ),
            viewType,
        )
    }

    /**
     * Event fields come from the stored selected activity, not from experienceCode. The method
     * returns without sending when none is stored. Any exception is swallowed by runCatching, for
     * example first() on an empty imageUrls list.
     */
    override suspend fun sendFridayClickResult(searchId: String, experienceCode: String) {
        withContext(Dispatchers.IO) {
            // Click tracking failures are ignored
            runCatching {
                val selected = getSelectedActivity() ?: return@withContext
                val plusFlag = selected.isPlus()?.toInt()
                val event = BiClickEvent(
                    selected.experience().address().city(),
                    selected.experience().address().region(),
                    selected.experience().address().country(),
                    selected.type(),
                    selected.experience().address().coordinates()?.latitude(),
                    selected.experience().address().coordinates()?.longitude(),
                    selected.title(),
                    plusFlag,
                    selected.supplier().id(),
                    selected.experience().category(),
                    selected.imageUrls().first(),
                    selected.rating(),
                    selected.reviewCount(),
                    selected.code(),
                )
                fridayApi.sendClickResult(experienceCode, searchId, marketCode, languageCode, countryCode, correlationId, event)
            }
        }
    }

    /**
     * Sends up to two events: non-plus items with flavor "default", then plus items with flavor
     * "plus", and an empty group is skipped. It needs a searchId, stored criteria and a non-null
     * search context. Both sends share one runCatching, so if the first throws, the second is not
     * attempted.
     */
    override suspend fun sendBiListHighlighted(activities: List<ActivityMapItem>) {
        withContext(Dispatchers.IO) {
            // Highlight tracking failures are ignored
            runCatching {
                val biSearchId = getBiSearchId() ?: return@withContext
                val criteria = getFridaySearchCriteria() ?: return@withContext
                val biSearchContext = BookingActivityMapper.searchContext(criteria) ?: return@withContext
                val nonPlusList = activities.filter { !it.isPlus() }
                if (nonPlusList.isNotEmpty()) {
                    fridayApi.sendListHighlighted(biSearchId, marketCode, languageCode, countryCode, correlationId,
                        BiHighlightedEvent(search = biSearchContext, items = nonPlusList.map { BookingActivityMapper.biItem(it) }, flavor = "default"))
                }
                val plusList = activities.filter { it.isPlus() }
                if (plusList.isNotEmpty()) {
                    fridayApi.sendListHighlighted(biSearchId, marketCode, languageCode, countryCode, correlationId,
                        BiHighlightedEvent(search = biSearchContext, items = plusList.map { BookingActivityMapper.biItem(it) }, flavor = "plus"))
                }
            }
        }
    }

    /**
     * Starts a new search only when no pre-fetch is running. The launched job is a child of this
     * withContext block, so the call returns only after createSearch finishes, and an exception
     * from it propagates to the caller. Reads made meanwhile from other coroutines join the job.
     */
    override suspend fun preFetchActivities(criteria: FridaySearchCriteria, viewType: String) {
        withContext(Dispatchers.IO) {
            if (getPreFetchJob().isNotRunning()) {
                val goldenId = criteria.customerId ?: ""
                Log.d("CUSTOMER_ID", "goldenId: _${goldenId}_")

                // A missing, blank or non-digit customerId is only logged as a non-fatal event,
                // and the search still goes ahead. The reason is "goldenId: null" for null,
                // "goldenId: EMPTY_STRING" for "" or spaces, and the raw id for a value such as
                // "12a".
                if (goldenId.isBlank() || !TextUtils.isDigitsOnly(goldenId)) {
                    val reason = when {
                        criteria.customerId == null -> "goldenId: null"
                        goldenId.isBlank() -> "goldenId: EMPTY_STRING"
                        !TextUtils.isDigitsOnly(goldenId) -> criteria.customerId ?: ""
                        else -> "ELSE"
                    }
                    logNonFatalUseCase.log(
                        AnalyticsEvent(
                            source = AnalyticsEvent.Source.FRIDAY,
                            message = "Invalid Customer Golden Id - Friday",
                            reason = reason,
                            details = criteria.userName ?: "",
                        ),
                    )
                }
                setPreFetchJob(
                    launch {
                        // The criteria are stored before the request, so they stay stored even if
                        // createSearch throws.
                        setFridaySearchCriteria(criteria)
                        val response = fridayApi.createSearch(criteria, viewType, marketCode, languageCode, countryCode, correlationId)
                        // A response without a body stores a null searchId, and that null is then
                        // published.
                        setSearchId(response.body()?.searchId())
                        publishSearchId()
                    },
                )
            }
        }
    }

    /**
     * Throws, instead of returning a Failure, when no activity is stored. Market and language are
     * passed without lowercasing here. Details are fetched first because the availability call
     * takes them as input.
     */
    override suspend fun getSelectedActivity(
        activityCode: String,
        productId: String,
        date: CalendarDate,
        isBedBank: Boolean,
    ): ApiResult<SelectedActivity> = withContext(Dispatchers.Default) {
        val selected = getSelectedActivity() ?: throw Exception("No selected experience found")
        val market = ActivityLoaders.marketCode(firebaseRemoteConfig)
        val language = languageManager.language()
        val country = languageManager.country().lowercase()
        val detailsDeferred = async<ApiResult<ActivityDetailsWithBedbankInfo>>(Dispatchers.IO) {
            runCatching {
                ApiResult.Success(productApi.activityDetails(selected.code() ?: activityCode, productId, market, language, country, date))
            }.getOrElse { ApiResult.Failure(error = it.toApiError()) }
        }
        // A details failure returns at once, before availability, reviews or images are requested.
        val details = when (val result = detailsDeferred.await()) {
            is ApiResult.Failure -> return@withContext ApiResult.Failure(error = result.error)
            is ApiResult.Success -> result.value
        }
        // Availability, reviews and TripAdvisor images are loaded in parallel
        val availabilityDeferred = async<ApiResult<BookingAvailability>>(Dispatchers.IO) {
            runCatching {
                ApiResult.Success(productApi.availability(selected.code() ?: activityCode, details))
            }.getOrElse { ApiResult.Failure(error = it.toApiError()) }
        }
        val reviewsDeferred = async<ApiResult<ActivityReviews>>(Dispatchers.IO) {
            runCatching {
                ApiResult.Success(
                    productApi.reviews(selected.code() ?: activityCode, selected.name() ?: "", null, 0, null, 0, passengerLimitValue),
                )
            }.getOrElse { ApiResult.Failure(error = it.toApiError()) }
        }
        val imagesDeferred = async(Dispatchers.IO) { getTripAdvisorImages() }
        // On an availability or reviews Failure, withContext still waits for its other async
        // children before returning the error.
        val availability = when (val result = availabilityDeferred.await()) {
            is ApiResult.Failure -> return@withContext ApiResult.Failure(error = result.error)
            is ApiResult.Success -> result.value
        }
        val reviews = when (val result = reviewsDeferred.await()) {
            is ApiResult.Failure -> return@withContext ApiResult.Failure(error = result.error)
            is ApiResult.Success -> result.value
        }
        // Re-reads the stored activity instead of reusing selected, so a change made during the
        // loads becomes the base that is enriched and stored.
        val current = getSelectedActivity()!!
        setSelectedActivity(SelectedActivityMapper.withDetails(current, details, availability, reviews, imagesDeferred.await()))
        ApiResult.Success(getSelectedActivity()!!)
    }

    /**
     * The list variants differ only in the endpoint. Each one waits for the pre-fetch and polls on
     * 206 through fetchListActivities, with page and pageSize passed through unchanged.
     */
    override suspend fun getFridayIncludedListActivities(
        criteria: String,
        page: Int,
        pageSize: Int,
    ): ApiResult<ActivityPage<ActivityListItem>> = fetchListActivities {
        fridayApi.getIncludedListActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
    }

    override suspend fun getFridayPlusListActivities(
        criteria: String,
        page: Int,
        pageSize: Int,
    ): ApiResult<ActivityPage<ActivityListItem>> = fetchListActivities {
        fridayApi.getPlusListActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
    }

    override suspend fun getFridayExtraNightsListActivities(
        criteria: String,
        page: Int,
        pageSize: Int,
    ): ApiResult<ActivityPage<ActivityListItem>> = fetchListActivities {
        fridayApi.getExtraNightsListActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
    }

    /**
     * Fetches page 1, then derives lastPage from MathUtils.roundUp of total / pageSize and
     * launches pages 2 through lastPage in parallel. For example, lastPage 3 launches pages 2 and
     * 3. If the first page fails, that Failure is returned and nothing else is requested.
     */
    override suspend fun getFridayIncludedMapActivities(criteria: String): ApiResult<ActivityPage<ActivityMapItem>> =
        withContext(Dispatchers.IO) {
            val pageSize = ActivityLoaders.mapPageSize(firebaseRemoteConfig).toInt()
            val all = mutableListOf<ActivityMapItem>()
            var page = 1
            var lastPage = Int.MAX_VALUE
            val firstResult = fetchMapActivities {
                fridayApi.getIncludedMapActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
            }
            if (firstResult is ApiResult.Failure) return@withContext firstResult
            if (firstResult is ApiResult.Success) {
                all.addAll(firstResult.value.items)
                lastPage = MathUtils.roundUp(firstResult.value.total.toFloat() / pageSize)
            }
            // The remaining pages are fetched in parallel
            val jobs = mutableListOf<Job>()
            // page is passed by value into each nested launch, so incrementing it does not change
            // pages already launched. When lastPage is 1 or less, no extra page is requested.
            while (page < lastPage) {
                page++
                jobs.add(getFridayIncludedMapActivitiesNested(criteria, page, pageSize) { synchronized(all) { all.addAll(it) } })
            }
            // Waits for every page. A failed page is dropped silently, so the item count can be
            // lower than total. Items are appended as pages finish, so their order across pages
            // can vary between calls.
            jobs.joinAll()
            // Only a Success first page reaches this point, because a Failure returned earlier.
            ApiResult.Success(ActivityPage(total = (firstResult as ApiResult.Success).value.total, items = all))
        }

    /**
     * Same paging scheme as getFridayIncludedMapActivities, against the plus map endpoint.
     */
    override suspend fun getFridayPlusMapActivities(criteria: String): ApiResult<ActivityPage<ActivityMapItem>> =
        withContext(Dispatchers.IO) {
            val pageSize = ActivityLoaders.mapPageSize(firebaseRemoteConfig).toInt()
            val all = mutableListOf<ActivityMapItem>()
            var page = 1
            var lastPage = Int.MAX_VALUE
            val firstResult = fetchMapActivities {
                fridayApi.getPlusMapActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
            }
            if (firstResult is ApiResult.Failure) return@withContext firstResult
            if (firstResult is ApiResult.Success) {
                all.addAll(firstResult.value.items)
                lastPage = MathUtils.roundUp(firstResult.value.total.toFloat() / pageSize)
            }
            // The remaining pages are fetched in parallel
            val jobs = mutableListOf<Job>()
            while (page < lastPage) {
                page++
                jobs.add(getFridayPlusMapActivitiesNested(criteria, page, pageSize) { synchronized(all) { all.addAll(it) } })
            }
            jobs.joinAll()
            ApiResult.Success(ActivityPage(total = (firstResult as ApiResult.Success).value.total, items = all))
        }

    /**
     * Fetches one page as a child job and hands its items to onResult. A Failure returns without
     * calling onResult, so the caller never learns that this page is missing.
     */
    private fun CoroutineScope.getFridayIncludedMapActivitiesNested(
        criteria: String,
        page: Int,
        pageSize: Int,
        onResult: (List<ActivityMapItem>) -> Unit,
    ): Job = launch(Dispatchers.IO) {
        val result = fetchMapActivities {
            fridayApi.getIncludedMapActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
        }
        if (result is ApiResult.Failure) return@launch
        if (result is ApiResult.Success) onResult(result.value.items)
    }

    /**
     * Counterpart of getFridayIncludedMapActivitiesNested for the plus endpoint, with the same
     * rule that a failed page is dropped.
     */
    private fun CoroutineScope.getFridayPlusMapActivitiesNested(
        criteria: String,
        page: Int,
        pageSize: Int,
        onResult: (List<ActivityMapItem>) -> Unit,
    ): Job = launch(Dispatchers.IO) {
        val result = fetchMapActivities {
            fridayApi.getPlusMapActivities(criteria, page, pageSize, marketCode, languageCode, countryCode, correlationId)
        }
        if (result is ApiResult.Failure) return@launch
        if (result is ApiResult.Success) onResult(result.value.items)
    }

    /**
     * Repeats the request every 300 ms for as long as the server answers 206, with no limit on
     * retries. A null body throws on !! and becomes a Failure through runCatching. A null total
     * becomes 0. Images are loaded once if not yet cached, so list items can include them.
     */
    private suspend fun fetchListActivities(
        request: suspend () -> Response<ListSearchResponse>,
    ): ApiResult<ActivityPage<ActivityListItem>> {
        // A running pre-fetch has to finish before its search can be read
        if (preFetchJob.isRunning()) {
            preFetchJob?.join()
        }
        return runCatching {
            var response = request()
            // 206 means the search is still in progress
            while (response.code() == 206) {
                delay(300)
                response = request()
            }
            val body = response.body()
            if (tripAdvisorImages == null) {
                getTripAdvisorImages()
            }
            ApiResult.Success(ActivityPage(total = body!!.total() ?: 0, items = BookingActivityMapper.listItems(body, tripAdvisorImages)))
        }.getOrElse {
            ApiResult.Failure(error = it.toApiError())
        }
    }

    /**
     * Waits for the pre-fetch so the searchId it stores can be used. Without a searchId it fails
     * without any request. A missing body or missing facets gives an empty Success list, not a
     * Failure.
     */
    private suspend fun fetchListFacets(
        request: suspend (searchId: String) -> Response<ListSearchResponse>,
    ): ApiResult<List<FacetItem>> {
        if (preFetchJob.isRunning()) {
            preFetchJob?.join()
        }
        if (searchId == null) {
            return ApiResult.Failure(
                error = ApiError(message = "No searchId available"),
            )
        }
        return runCatching {
            var response = request(searchId!!)
            while (response.code() == 206) {
                delay(300)
                response = request(searchId!!)
            }
            ApiResult.Success(response.body()?.facets()?.let { BookingActivityMapper.facets(it) } ?: emptyList())
        }.getOrElse {
            ApiResult.Failure(error = it.toApiError())
        }
    }

    /**
     * Map counterpart of fetchListActivities: it uses the same join, the same 300 ms polling on
     * 206, the same image loading and the same null-body Failure.
     */
    private suspend fun fetchMapActivities(
        request: suspend () -> Response<MapSearchResponse>,
    ): ApiResult<ActivityPage<ActivityMapItem>> {
        // A running pre-fetch has to finish before its search can be read
        if (preFetchJob.isRunning()) {
            preFetchJob?.join()
        }
        return runCatching {
            var response = request()
            // 206 means the search is still in progress
            while (response.code() == 206) {
                delay(300)
                response = request()
            }
            val body = response.body()
            if (tripAdvisorImages == null) {
                getTripAdvisorImages()
            }
            ApiResult.Success(ActivityPage(total = body!!.total() ?: 0, items = BookingActivityMapper.mapItems(body, tripAdvisorImages)))
        }.getOrElse {
            ApiResult.Failure(error = it.toApiError())
        }
    }

    /**
     * Map counterpart of fetchListFacets: it has the same searchId requirement, the same polling
     * and the same empty-list result when no facets come back.
     */
    private suspend fun fetchMapFacets(
        request: suspend (searchId: String) -> Response<MapSearchResponse>,
    ): ApiResult<List<FacetItem>> {
        if (preFetchJob.isRunning()) {
            preFetchJob?.join()
        }
        if (searchId == null) {
            return ApiResult.Failure(
                error = ApiError(message = "No searchId available"),
            )
        }
        return runCatching {
            var response = request(searchId!!)
            while (response.code() == 206) {
                delay(300)
                response = request(searchId!!)
            }
            ApiResult.Success(response.body()?.facets()?.let { BookingActivityMapper.facets(it) } ?: emptyList())
        }.getOrElse {
            ApiResult.Failure(error = it.toApiError())
        }
    }
}
