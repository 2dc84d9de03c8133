/*
 * Loads one page of activities for a box from the product API and hands them to the store as a
 * partial Box. invoke reads the box's product id and type, the language, location and brand, and
 * lets BoxesActions.calculateOffset choose where the page starts; a negative offset skips the
 * request. Each response is applied only when disposableMap has no "retrieveActivities" key or
 * maps it to false, otherwise it is dropped. Successful pages become Activity objects that keep
 * the viewed and called flags already in the current box.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.errors.RetrieveActivitiesAppError
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.models.getCoordinates
import com.norvino.smartboxbeneficiary.extensions.models.getQueryText
import com.norvino.smartboxbeneficiary.extensions.models.getRadius
import com.norvino.smartboxbeneficiary.extensions.models.api.ExperienceUtils
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.rxkotlin.subscribeBy
import org.threeten.bp.LocalDate
import tw.geothings.rekotlin.StoreType

/**
 * Same tag as the other box actions, so their log lines group together.
 */
private const val TAG = "BoxesActions"

/**
 * date may be null; startOffset is only an input to calculateOffset, not the offset sent.
 */
class RetrieveActivitiesAction(private val listSort: String?,
                               private val boxId: String,
                               private val filter: FilterInformation,
                               private val date: LocalDate?,
                               private val startOffset: Int
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {

    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        // A null sort falls back to "selection", and that value is also stored in the resulting
        // Box.
        val sort = listSort ?: "selection"
        val brand = FirebaseRemoteConfiguration.brand
        // The box must be in state.boxes.boxes with a product id, or the !! throws before anything
        // is dispatched.
        val productId = state.boxes.boxes.get(boxId)?.productId!!
        val type = state.boxes.boxes.get(boxId)?.type
        // LanguageManager.language must be set; toLowerCase() without an argument uses the default
        // locale.
        val language = LanguageManager.language!!.toLowerCase()
        val location = LanguageManager.location
        // The box may be null here; calculateOffset receives it as looked up.
        val offset: Int = BoxesActions.calculateOffset(state.boxes.boxes.get(boxId), filter, sort, date, startOffset)
        Log.d(TAG, "retrieveActivities($offset)")

        // Any offset of 0 or more proceeds; -1 or lower only reaches the log in the else branch.
        if (offset > -1) {
            store.dispatch(BoxesActions.RetrieveActivitiesStart)

            val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
            val queryText = filter.getQueryText()
            val coordinates = filter.getCoordinates()
            val radius = filter.getRadius()
            // Requests ITEMS_PER_PAGE items from offset, narrowed by the filter's text,
            // coordinates and radius plus the date, brand, location, sort and boxId.
            api.getActivitiesByProductAsync(productId, language, offset, BoxesActions.ITEMS_PER_PAGE, queryText, date, brand, location, radius, coordinates, sort, boxId).subscribeBy(
                    onError = {
                        if(!BoxesActions.disposableMap.containsKey("retrieveActivities") ||
                                BoxesActions.disposableMap["retrieveActivities"] == false) {
                            // The error offers retry as its yes button.
                            val error = AppErrorFactory.from(it, R.string.error_title_boxes, yesButton = R.string.retry)
                            store.dispatch(GlobalActions.SetError(error))
                            // The box is read from the state passed to invoke, not from the store
                            // at callback time, and the error is wrapped in
                            // RetrieveActivitiesAppError.
                            store.dispatch(BoxesActions.RetrieveActivitiesEnd(state.boxes.boxes.get(boxId), RetrieveActivitiesAppError(error)))
                            Log.i(TAG, "Activities retrieval failed.", error)
                        }
                    },
                    onSuccess = {
                        if(!BoxesActions.disposableMap.containsKey("retrieveActivities") ||
                                BoxesActions.disposableMap["retrieveActivities"] == false) {
                            // The diff uses the current box id from invoke's state rather than
                            // boxId, with the paging total count and the sort, filter and date
                            // this page was requested with.
                            val diff = Box(
                                    id = state.boxes.currentBoxId.toString(),
                                    totalExperienceCount = it.paging.totalCount,
                                    type = type,
                                    sort = sort,
                                    filter = filter,
                                    date = date,
                                    activities = it.data.mapIndexed { index, booking ->
                                        val calledActivity = state.boxes.getCurrentBox()?.calledActivities?.find{it.id == booking.id}
                                        // Flags are matched by id in the current box's viewed and
                                        // called lists, one linear scan per booking; no match
                                        // leaves the flag false.
                                        val activity = state.boxes.getCurrentBox()?.viewedActivities?.find{it.id == booking.id}
                                        // index counts across pages: with offset 20 the third
                                        // booking gets 22. averageRating is halved, so 9 becomes
                                        // 4.5, and null images become an empty list.
                                        Activity(
                                                id = booking.id,
                                                index = index + offset,
                                                name = booking.name,
                                                status = Activity.Status.LOADED,
                                                peopleNumber = booking.peopleNumber,
                                                averageRating = (booking.averageRating) / 2.0f,
                                                reviewsNumber = booking.reviewsNumber,
                                                isReservable = booking.isReservable,
                                                partner = Partner(
                                                        id = booking.partner.id,
                                                        city = booking.partner.city,
                                                        regionName = booking.partner.regionName
                                                ),
                                                images = booking.images.orEmpty().map { ItemImage(it.url) },
                                                experiences = ExperienceUtils.flattenExperienceList(booking.experiences),
                                                viewed = (activity as Activity?)?.viewed ?: false,
                                                called = (calledActivity as Activity?)?.called ?: false,
                                                isInstant = booking.isInstantBooking
                                        )
                                    }.toMutableList()
                            )
                            store.dispatch(BoxesActions.RetrieveActivitiesEnd(diff))
                            Log.i(TAG, "Activities retrieval successfully completed.")
                        }
                    }
            )
        }
        else{
            // Nothing is dispatched on this path, so the store is left as it was.
            Log.i(TAG, "Activities retrieval remove loading.")
        }
        // Nothing? admits only null; any page reaches the store through the callbacks.
        return null
    }
}
