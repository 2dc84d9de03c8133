/*
 * Loads gift boxes from locally stored user data and from paginated remote requests, and loads one
 * box's activity page from the product API. Each result is dispatched into the shared mainStore
 * through BoxesActions, with store updates moved to the Android main thread and network work run
 * on the io scheduler. retrieveBoxes runs the local read before the remote fetch, so stored boxes
 * reach the store before fresh ones. retrieveBox reads the store first and goes remote only when
 * the box is absent or an update is forced.
 */
package com.norvino.smartboxbeneficiary.services.box

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.models.getCoordinates
import com.norvino.smartboxbeneficiary.extensions.models.getQueryText
import com.norvino.smartboxbeneficiary.extensions.models.getRadius
import com.norvino.smartboxbeneficiary.extensions.timeSinceTimestampInTo
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.UserData
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDate

object BoxesServiceImpl : BoxesService {

  const val TAG = "BoxesServiceImpl"

  override fun retrieveBoxes() : Single<List<Box>> {
    // Captured once so that the local and remote timing logs both measure from the same start.
    val startTime = System.currentTimeMillis()
    // The list from the local step is discarded by the next flatMap, so this Single emits the
    // remote list, and a remote failure fails the whole chain even after local boxes were
    // dispatched.
    return Single.just(Unit)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap { retrieveLocalBoxesInformation(startTime = startTime) }
        .observeOn(Schedulers.io())
        .flatMap { retrieveRemoteBoxesInformation(startTime = startTime) }
  }

  override fun retrieveLocalBoxesInformation(
      authenticationInfo: AuthenticationInfo,
      startTime: Long) : Single<List<Box>> {
    val userData = UserData.getLocalUserData(authenticationInfo.email ?: "", LanguageManager.getLocationString())

    // Null boxes become an empty list, so subscribers always get a list; an empty list dispatches
    // nothing and leaves the store's boxes as they were.
    return Single.just(userData.boxes ?: listOf())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
          // Store boxes in Store if there are any
          if (it.isNotEmpty()) {
            mainStore.dispatch(BoxesActions.UpdateRetrievedBoxes(it, false))
          }
          Log.v(TAG, "retrieveLocalBoxesInformation end took ${startTime.timeSinceTimestampInTo()} ms")
        }
  }

  override fun retrieveRemoteBoxesInformation(startTime: Long): Single<List<Box>> {
    val language = LanguageManager.language.toLowerCase()
    return Single.just(Unit)
        .observeOn(AndroidSchedulers.mainThread())
        .map { mainStore.dispatch(BoxesActions.RetrieveBoxesStart) } // Notify redux
        .observeOn(Schedulers.io())
        .flatMap {
          // Paging starts at offset 0, with retrieveBoxesPaginated passed in as the loader for
          // each page.
          BoxesActions.buildBoxesRequests(language, 0, BoxesActions::retrieveBoxesPaginated)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .doOnSuccess { boxes ->
                Log.v(TAG, "retrieveRemoteBoxesInformation end success ${boxes.size} $boxes")
                // Runs on the main thread because of the observeOn above, like the other store
                // dispatches here.
                mainStore.dispatch(BoxesActions.RetrieveBoxesEnd(boxes = boxes))
                Log.v(TAG, "retrieveRemoteBoxesInformation end success took ${startTime.timeSinceTimestampInTo()} ms")
              }
              .doOnError { error ->
                Log.v(TAG, "retrieveRemoteBoxesInformation end error $error")
                // Show error
                val appError = AppErrorFactory.from(error, R.string.error_title_boxes)
                // The same error is dispatched twice, once as the global error and once to end the
                // box retrieval; doOnError does not swallow it, so the subscriber still receives
                // the error.
                mainStore.dispatch(GlobalActions.SetError(error = appError))
                mainStore.dispatch(BoxesActions.RetrieveBoxesEnd(error = appError))
                Log.v(TAG, "retrieveRemoteBoxesInformation end error took ${startTime.timeSinceTimestampInTo()} ms")
              }
        }
  }

  override fun retrieveBox(boxId: String, forceUpdate: Boolean): Single<Box> {
    // The store keeps boxes in a map keyed by box id.
    val listOfBoxes = mainStore.state.boxes.boxes
    val source =
        if (listOfBoxes.containsKey(boxId) && !forceUpdate) {
          Log.v(TAG, "retrieveBox(listOfBoxes=${listOfBoxes.values.map { it.id }})")
          // On a cache hit all stored boxes are emitted, and the map below picks the requested
          // one.
          Single.just(listOfBoxes.values.toList())
        } else {
          Log.v(TAG, "retrieveBox(listOfBoxes=${listOfBoxes.values.map { it.id }})")
          // This remote path also dispatches RetrieveBoxesEnd, so a forced or missing box
          // refreshes the whole stored list.
          retrieveRemoteBoxesInformation()
        }
    return source
        .map {
          Log.v(TAG, "retrieveBox(listOfBoxes=${it.map { it.id }})")
          // If even the fresh list lacks the id, the Single fails with BoxNotFoundException
          // instead of emitting null.
          it.firstOrNull { it.id == boxId } ?: throw BoxNotFoundException(boxId)
        }
  }

  override fun retrieveBoxDetail(
      box: Box,
      filter: FilterInformation,
      listSort: String?,
      date: LocalDate?,
      startOffset: Int
  ): Single<Box> {
    val boxId = box.id
    val baseProductId = box.productId
    val boxType = box.type
    // A null sort falls back to "selection", and that same value is written onto the returned box.
    val sort = listSort ?: "selection"
    val brand = FirebaseRemoteConfiguration.brand
    val language = LanguageManager.language.toLowerCase()
    val location = LanguageManager.location

    // Both productId and type are needed for the request; if either is null, no network call is
    // made.
    return if (baseProductId != null && boxType != null) {
      ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
          .getActivitiesByProductAsync(
              id = baseProductId,
              language = language,
              offset = startOffset,
              limit = BoxesActions.ITEMS_PER_PAGE,
              q = filter.getQueryText(),
              date = date,
              brand = brand,
              location = location,
              radius = filter.getRadius(),
              coordinates = filter.getCoordinates(),
              sort = sort,
              boxId = boxId
          )
          .map { baseProductActivities ->
            val totalCount = baseProductActivities.paging.totalCount
            // copy keeps every other field of the incoming box; for example, if paging reports a
            // totalCount of 42, the result has totalExperienceCount = 42 along with the new
            // filter, date and sort.
            val result = box.copy(
                id = boxId,
                type = boxType,
                filter = filter,
                date = date,
                totalExperienceCount = totalCount,
                sort = sort)
            mainStore.dispatch(BoxesActions.RetrieveActivitiesEnd(box = result))
            result
          }
    } else {
      // The exception carries the id, product id and type, so the missing field can be read from
      // it.
      Single.error(InvalidBoxInfoException(boxId, baseProductId, boxType))
    }

  }


}
