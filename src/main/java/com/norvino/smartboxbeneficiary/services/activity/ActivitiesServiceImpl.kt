/*
 * Fetches a box's activity and pages of its reviews as RxJava Singles, reusing what the global
 * mainStore already holds whenever it fits the request. The public review methods first resolve
 * the box through the lazily injected boxes service, then the activity (cached or fetched), then
 * the reviews, either from cache or from the product API. Network calls run on the IO scheduler
 * and deliver on the Android main thread, where store-updating transformers handle the results. A
 * failed activity fetch is also dispatched to the store as error and loading-end actions before
 * the error continues downstream.
 */
package com.norvino.smartboxbeneficiary.services.activity

import android.app.Application
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.reviewsPageSize
import com.norvino.smartboxbeneficiary.extensions.logChangedScroll
import com.norvino.smartboxbeneficiary.extensions.models.getApiParam
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewsPagination
import com.norvino.smartboxbeneficiary.services.activity.transformers.ActivityReviewsToActivityReviewsInformationTransformer
import com.norvino.smartboxbeneficiary.services.activity.transformers.MergeAndUpdateStoreTransformer
import com.norvino.smartboxbeneficiary.services.activity.transformers.UpdateStoreTransformer
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.views.homepage.viewmodels.NoNetworkException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.getKoin

/**
 * Needs the Application only to reach Koin for lazy dependency lookup through inject().
 */
class ActivitiesServiceImpl(
  val application: Application
) : ActivitiesService {
  companion object {
    val TAG = "ActivitiesServiceImpl"
  }

  /**
   * Resolved from Koin on first access, not at construction.
   */
  private val boxesService by inject<BoxesService>()

  /**
   * Returns the cached activity only when it exists in the box, already has the target status and
   * no forced update is asked for; otherwise it fetches using the current brand, lowercased
   * language and location.
   */
  override fun retrieveActivity(box: Box, activityId: String, targetStatus: Activity.Status, forceUpdate: Boolean): Single<Activity> {
    val activity = box.activities?.find { it.id == activityId }
    return if (activity is Activity && activity.status == targetStatus && !forceUpdate) {
      Single.just(activity)
    } else {
      val brand = FirebaseRemoteConfiguration.brand
      val language = LanguageManager.language.toLowerCase()
      val country = LanguageManager.location
      innerRetrieveActivity(box, activityId, brand, country, language)
    }
  }

  private fun innerRetrieveActivity(box: Box, activityId: String, brand: String, country: String, language: String): Single<Activity> {
    // Thrown when the method is called, before any Single exists, so a direct caller gets it
    // synchronously; inside the flatMap chains below it becomes an error signal instead.
    val productId = box.productId ?: throw BoxWithoutProductIdException("Box doesn't have a product id")
    return Single.just(ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)))
      .flatMap { productApi ->
        if (!mainStore.state.global.isConnected) {
          mainStore.dispatch(BoxesActions.NoNetworkAction)
          throw NoNetworkException("innerRetrieveActivity failed")
        }
        productApi.getActivitiesDetailsAsync(productId, activityId, brand, country, language, box.id)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorReturn { throwable ->
            val error = AppErrorFactory.from(throwable, R.string.error_title_boxes)
            mainStore.dispatch(GlobalActions.SetError(error))
            mainStore.dispatch(BoxesActions.RetrieveNewActivityEnd(null, error))
            mainStore.dispatch(GlobalActions.LoadingEnd)
            throw throwable
          }
          .compose(UpdateStoreTransformer())
      }
  }

  /**
   * Starting from Single.just lets exceptions thrown by the inner methods, such as a missing
   * product id, surface as onError of the returned Single.
   */
  override fun retrieveReviews(boxId: String, activityId: String, offset: Int, pageSize: Int, minRating: Int, sortType: ReviewSortType?):
      Single<ActivityReviewsInformation> =
    Single.just(boxId)
      .flatMap { boxesService.retrieveBox(it) }
      .flatMap { box -> this.retrieveActivity(box, activityId).map { Pair(box, it) } }
      .flatMap { (box, activity) -> this.innerRetrieveReviews(box, activity, offset, pageSize, minRating, sortType) }

  override fun retrieveMostRecentReviews(boxId: String, activityId: String, pageSize: Int, minRating: Int): Single<ActivityReviewsInformation> =
    Single.just(boxId)
      .flatMap { boxesService.retrieveBox(it) }
      .flatMap { box -> this.retrieveActivity(box, activityId).map { Pair(box, it) } }
      .flatMap { (box, activity) -> this.innerRetrieveMostRecentReviews(box, activity, pageSize, minRating) }

  /**
   * Always asks for the first page sorted by most recent and flags the result as mostRecent,
   * unlike the general review path. A pageSize of 0 falls back to the remote-config page size.
   */
  private fun innerRetrieveMostRecentReviews(box: Box, activity: Activity, pageSize: Int, minRating: Int): Single<ActivityReviewsInformation> {
    val sortType = ReviewSortType.MOST_RECENT
    val productId = box.productId ?: throw BoxWithoutProductIdException("Box doesn't have a product id")
    val chosenPageSize = if (pageSize == 0) FirebaseRemoteConfiguration.reviewsPageSize else pageSize
    val language = LanguageManager.language.toLowerCase()
    val localPagination = ReviewsPagination(sortType, chosenPageSize, 0, 0)
    return innerInnerRetrieveReviews(productId, activity.id, language, minRating, sortType.name, 0, chosenPageSize, localPagination, mostRecent = true)
  }

  private fun innerRetrieveReviews(
    box: Box,
    activity: Activity,
    offset: Int,
    pageSize: Int,
    minRating: Int,
    sortType: ReviewSortType? = box.reviewsSortType
  ): Single<ActivityReviewsInformation> {
    // Sort precedence: explicit argument, then the box's saved sort, then MOST_RECENT.
    val sort = sortType ?: box.reviewsSortType ?: ReviewSortType.MOST_RECENT
    val productId = box.productId ?: throw BoxWithoutProductIdException("Box doesn't have a product id")
    val chosenPageSize = if (pageSize == 0) FirebaseRemoteConfiguration.reviewsPageSize else pageSize
    // Offset of the end of the requested page, e.g. offset 20 with page size 10 gives 30.
    val expectedOffset = offset + chosenPageSize
    val reviews = activity.reviews
    val localPagination = reviews?.localPagination
    // cached reviews are reused only if they were retrieved with the same sort, otherwise a new query must be done
    return if (sort == ReviewSortType.MOST_RECENT && offset == 0 && activity.mostRecentReviews != null) {
      TrackingManager.logChangedScroll(box.productId, activity.id, offset, 0)
      // The first most-recent page is served from the separately cached mostRecentReviews, merged
      // in with mostRecent = false, without a network call.
      Single.just(activity.mostRecentReviews).compose(MergeAndUpdateStoreTransformer(activity.id, mostRecent = false))
    } else if (reviews != null && localPagination != null && localPagination.sort == sort) {
      // Fetches only if the requested page reaches past what is loaded and the offset is still
      // before the server's total; e.g. currentCount 30, totalCount 80, offset 25, page 10 gives
      // expectedOffset 35 ≥ 30, so a fetch happens.
      if (expectedOffset >= localPagination.currentCount && offset < localPagination.totalCount) {
        // Scroll percent uses integer division, e.g. offset 20 of total 80 logs 25.
        TrackingManager.logChangedScroll(box.productId, activity.id, offset, offset * 100 / localPagination.totalCount)
        // round the offset down to a multiple of the page size
        val pageOffset = offset / chosenPageSize * chosenPageSize
        // Passing the cached reviews lets the merge transformer combine the new page with those
        // already loaded.
        innerInnerRetrieveReviews(productId, activity.id, null, minRating, sort.getApiParam(), pageOffset, chosenPageSize, localPagination, reviews, false)
      } else {
        // Guards against dividing by a total of zero; the cached reviews already cover the
        // request, so they are returned unchanged.
        val scrollPercent = if (localPagination.totalCount > 0) offset * 100 / localPagination.totalCount else 0
        TrackingManager.logChangedScroll(box.productId, activity.id, offset, scrollPercent)
        Single.just(reviews)
      }
    } else {
      // With no cache for this sort, the request starts over from offset 0 with a fresh
      // pagination, whatever offset was asked for.
      TrackingManager.logChangedScroll(box.productId, activity.id, offset, 0)
      val newPagination = ReviewsPagination(sort, chosenPageSize, 0, 0)
      innerInnerRetrieveReviews(productId, activity.id, null, minRating, sort.getApiParam(), 0, chosenPageSize, newPagination, mostRecent = false)
    }
  }

  /**
   * Retrieve Reviews
   */
  private fun innerInnerRetrieveReviews(
    productId: String,
    activityId: String,
    language: String? = null,
    minRating: Int,
    sort: String,
    finalOffset: Int,
    pageSize: Int,
    localPagination: ReviewsPagination,
    activityReviews: ActivityReviewsInformation? = null,
    mostRecent: Boolean
  ): Single<ActivityReviewsInformation> {
    // A new API client is built for each call from the current endpoint.
    val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
    // Callers pass either the enum name or getApiParam(); both are lowercased before being sent.
    val sortString = sort.toLowerCase()
    return api.getActivityReviewsAsync(productId, activityId, minRating = minRating, sort = sortString, offset = finalOffset, pageSize = pageSize)
      .subscribeOn(Schedulers.io())
      .compose(ActivityReviewsToActivityReviewsInformationTransformer(finalOffset, localPagination))
      .observeOn(AndroidSchedulers.mainThread())
      // update or merge with existing data
      .compose(MergeAndUpdateStoreTransformer(activityId, activityReviews, mostRecent))
  }

  /**
   * Inline with a reified type so the Koin lookup keeps T at runtime; the lookup is deferred until
   * the delegated property is first read.
   */
  inline fun <reified T : Any> inject(): Lazy<T> = lazy {
    application.getKoin().get<T>()
  }
}
