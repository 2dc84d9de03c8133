package com.norvino.smartboxbeneficiary.state.states

import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.system.utilities.Log
import java.util.ArrayDeque
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * A beneficiary's box (voucher), keyed by its voucher code [id], with the product it gives access
 * to and the search, booking and browsing state kept for it on this device.
 *
 * Many updates are partial boxes that only carry an id and the changed values; [merge] lays them
 * over the stored box. A null value in such a box means "unchanged".
 */
data class Box(
    val id: String = "",
    val voucherConfirmationCode: String? = null,
    val type: Type? = null,
    val status: Status? = null,
    val expirationDate: LocalDateTime? = null,
    val description: String? = null,
    val peopleNumber: String? = null,
    val isBooked: Boolean = false,
    val isRedeemed: Boolean = false,
    val isInvoiced: Boolean = false,
    val isReservable: Boolean? = null,
    val bookingUrl: String? = null,
    val exchangeUrl: String? = null,
    val customType: CustomType? = null,
    val productId: String? = null,
    val name: String? = null,
    val images: List<ItemImage>? = null,
    val booking: BoxBookingDetails? = null,
    val error: AppError? = null,
    val mainImagePreloaded: Boolean = false,
    val filter: FilterInformation = FilterInformation(),
    val sort: String? = null,
    val date: LocalDate? = null,
    val totalExperienceCount: Int? = null,
    val activities: MutableList<BaseActivity>? = null,
    val calledActivities: ArrayDeque<BaseActivity> = ArrayDeque(),
    val viewedActivities: ArrayDeque<BaseActivity> = ArrayDeque(),
    val recentSearches: ArrayDeque<FilterInformation>? = null,
    val currentActivityBooking: CurrentActivityBooking? = null,
    val reviewsSortType: ReviewSortType? = null,
    val favouritesTimeStamp: Long? = null
) {

    /**
     * Status of the voucher, as the voucher API and the registration steps report it.
     */
    enum class Status {
        LOADED,
        VALID,
        EXPIRED,
        SUSPENDED,
        BURNED,
        REFUNDED,
        FAILED,
        REGISTERED
    }

    /**
     * STAY boxes hold reservable (accommodation) products.
     */
    enum class Type {
        STAY,
        NON_STAY
    }

    enum class CustomType {
        DOG_BOX,
        CINEMA_BOX
    }

    /**
     * The voucher code is the box id.
     */
    val voucherCode: String
        get() = id

    /**
     * The first image of type MAIN, else the first image.
     */
    val mainImage: ItemImage?
        get() = images?.firstOrNull { it.type == ItemImage.Type.MAIN } ?: images?.firstOrNull()

    /**
     * Lays [other] over this box. Values that other leaves null (or at their default) keep this
     * box's values; the flags redeemed, booked, invoiced and preloaded only ever turn on.
     *
     * [mergeDepth] names the parts of other that are taken as they are, nulls included:
     * [MERGE_SEARCH] the search (filter, date, sort, count and activities), [MERGE_BOOKING] the
     * booking details, [MERGE_SERVER] everything the voucher API reports. Any other value, 0 the
     * default, takes nothing as it is. Activities of the same search as this box's (filter, sort
     * and date) are merged into this box's by id, so that a page or the locations fill in the
     * list; those of another search replace it.
     */
    fun merge(other: Box, mergeDepth: Int = 0): Box {
        val search = mergeDepth == MERGE_SEARCH
        val server = mergeDepth == MERGE_SERVER
        val bookingOnly = mergeDepth == MERGE_BOOKING
        return copy(
            voucherConfirmationCode = other.voucherConfirmationCode ?: voucherConfirmationCode,
            type = if (server) other.type else other.type ?: type,
            status = if (server) other.status else other.status ?: status,
            expirationDate = if (server) other.expirationDate else other.expirationDate ?: expirationDate,
            description = other.description ?: description,
            sort = if (search) other.sort else other.sort?.takeIf { it.isNotEmpty() } ?: sort,
            isBooked = if (server) other.isBooked else other.isBooked || isBooked,
            isRedeemed = if (server) other.isRedeemed else other.isRedeemed || isRedeemed,
            isInvoiced = if (server) other.isInvoiced else other.isInvoiced || isInvoiced,
            isReservable = other.isReservable ?: isReservable,
            bookingUrl = if (server) other.bookingUrl else other.bookingUrl ?: bookingUrl,
            exchangeUrl = if (server) other.exchangeUrl else other.exchangeUrl ?: exchangeUrl,
            customType = other.customType ?: customType,
            productId = other.productId ?: productId,
            name = other.name ?: name,
            images = other.images ?: images,
            booking = if (server || bookingOnly) other.booking else other.booking ?: booking,
            error = other.error ?: if (other.status != null) null else error,
            mainImagePreloaded = other.mainImagePreloaded || mainImagePreloaded,
            filter = if (search || other.filter != FilterInformation()) other.filter else filter,
            date = if (search) other.date else other.date ?: date,
            totalExperienceCount = if (search) other.totalExperienceCount else other.totalExperienceCount ?: totalExperienceCount,
            activities = if (other.activities != null && activities != null && other.filter == filter && other.sort == sort && other.date == date) {
                mergeActivities(activities, other.activities)
            } else if (search) other.activities else other.activities ?: activities,
            calledActivities = if (other.calledActivities.isEmpty()) calledActivities else other.calledActivities,
            viewedActivities = if (other.viewedActivities.isEmpty()) viewedActivities else other.viewedActivities,
            recentSearches = other.recentSearches ?: recentSearches,
            currentActivityBooking = other.currentActivityBooking ?: currentActivityBooking,
            reviewsSortType = other.reviewsSortType ?: reviewsSortType,
            favouritesTimeStamp = other.favouritesTimeStamp ?: favouritesTimeStamp
        )
    }

    /**
     * Each activity of [others] takes the place of the one with its id, keeping what it lacks
     * from it: the coordinates that a page of activities does not carry, the details that a
     * location does not carry. Activities not there yet are added at the end.
     */
    private fun mergeActivities(activities: List<BaseActivity>, others: List<BaseActivity>): MutableList<BaseActivity> {
        val merged = activities.toMutableList()
        others.forEach { other ->
            val position = merged.indexOfFirst { it.id == other.id }
            if (position == -1) {
                merged.add(other)
            } else {
                val activity = merged[position]
                merged[position] = when {
                    activity is Activity && other is Activity -> activity.merge(other)
                    activity is Activity -> if (other.coordinates != null) activity.copy(coordinates = other.coordinates) else activity
                    other is Activity && other.coordinates == null -> other.copy(coordinates = activity.coordinates)
                    else -> other
                }
            }
        }
        return merged
    }

    fun updateRecentSearches(recentSearches: ArrayDeque<FilterInformation>): Box =
        copy(recentSearches = recentSearches)

    fun updateBoxStatus(status: Status): Box = copy(status = status)

    /**
     * A null booking removes the saved one.
     */
    fun updateCurrentActivityBooking(currentActivityBooking: CurrentActivityBooking?): Box =
        copy(currentActivityBooking = currentActivityBooking)

    /**
     * Asks for this box's activities with its current search.
     */
    fun getActivitiesForBox(tag: String? = null) {
        tag?.let { Log.d(it, "getActivitiesForBox box($id)") }
        mainStore.dispatch(BoxesActions.retrieveActivities(id, filter, sort, date))
    }

    /**
     * Asks for the details of one of this box's activities and makes it the current activity.
     */
    fun getActivityDetails(activityId: String, tag: String? = null) {
        tag?.let { Log.d(it, "getActivityDetails box($id) activity($activityId)") }
        mainStore.dispatch(BoxesActions.retrieveActivity(id, activityId))
    }

    companion object {
        const val MERGE_SEARCH = 1
        const val MERGE_BOOKING = 3
        const val MERGE_SERVER = 4
    }
}
