/*
 * Holds one activity read by Moshi from JSON field names and written to a Parcel, and combines
 * partial snapshots of the same activity through merge. merge copies this instance and takes each
 * field from the other snapshot when that one is set, while status, index, partner, coordinates
 * and the viewed and called flags follow their own rules. equals and hashCode compare only a few
 * identity fields, not every property.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.models.hasValidCoordinates
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Activity(
    override val id: String,
    override val index: Int? = null,
    val name: String? = null,
    override var coordinates: Coordinates? = null,
    override var status: Status,
    val description: String? = null,
    @Json(name = "people_number") val peopleNumber: String? = null,
    @Json(name = "average_rating") val averageRating: Float? = null,
    @Json(name = "reviews_number") val reviewsNumber: Int? = null,
    @Json(name = "is_reservable") val isReservable: Boolean? = null,
    val images: List<ItemImage>? = null,
    val experiences: List<Experience>? = null,
    val partner: Partner? = null,
    val error: AppError? = null,
    var called: Boolean = false,
    var viewed: Boolean = false,
    val mostRecentReviews: ActivityReviewsInformation? = null,
    val reviews: ActivityReviewsInformation? = null,
    val ratings: List<Rating>? = null,
    val isInstant: Boolean? = null,
    val beneficiaryBookingFlow: BeneficiaryBookingFlow? = null,
    val callToAction: CallToAction? = null
) : BaseActivity(id, index, coordinates), Parcelable {

    /**
     * Declaration order matters because merge keeps the larger status by ordinal (PRELOADED <
     * LOADED < COMPLETE), so COMPLETE merged with LOADED stays COMPLETE.
     */
    enum class Status {
        @Json(name = "preloaded")
        PRELOADED,

        @Json(name = "loaded")
        LOADED,
        @Json(name = "complete")
        COMPLETE
    }

    enum class BeneficiaryBookingFlow {
        DELIVERY,
        DEFAULT
    }


    /**
     * Null when images is null or holds no MAIN entry.
     */
    val mainImage: ItemImage?
        get() = images?.find { it.type == ItemImage.Type.MAIN }

    /**
     * Most nullable fields take other's value when it is non-null and otherwise keep this one's.
     * error always comes from other, so a null there clears an earlier error. callToAction is not
     * passed, so it stays this one's.
     */
    fun merge(other: Activity): Activity {
        return copy(
            id = other.id,
            name = other.name ?: this.name,

            // If the index is -1 then the activity has no index
            index = when {
              // For example, this 3 and other 7 give 3, this -1 and other 7 give 7, and both -1
              // give -1. A null index on this is also kept, since null is not -1.
              this.index != -1 -> this.index
              other.index == -1 -> this.index
              else -> other.index
            },

            coordinates = mergeCoordinates(this, other),
            status = listOf(this.status, other.status).maxOf { it },
            description = other.description ?: this.description,
            peopleNumber = other.peopleNumber ?: this.peopleNumber,
            averageRating = other.averageRating ?: this.averageRating,
            reviewsNumber = other.reviewsNumber ?: this.reviewsNumber,
            isReservable = other.isReservable ?: this.isReservable,
            images = other.images ?: this.images,
            experiences = other.experiences ?: this.experiences,
            partner = this.partner?.merge(other.partner) ?: other.partner,
            error = other.error,
            viewed = other.viewed || this.viewed,
            called = other.called || this.called,
            mostRecentReviews = other.mostRecentReviews ?: this.mostRecentReviews,
            reviews = other.reviews ?: this.reviews,
            ratings = other.ratings ?: this.ratings,
            isInstant = other.isInstant ?: this.isInstant,
            beneficiaryBookingFlow = other.beneficiaryBookingFlow ?: this.beneficiaryBookingFlow,
        )
    }

    /**
     * Checks in fixed priority: other's own coordinates if hasValidCoordinates accepts them, then
     * other's partner position when both latitude and longitude are non-null, then the same two
     * checks on this activity, else null.
     */
    private fun mergeCoordinates(
        activity: Activity,
        other: Activity,
    ): Coordinates? {
        return when {

            // Prefer coordinates to partner ones
            other.hasValidCoordinates() -> other.coordinates

            // Prefer the other partner location if they are not null
            other.partner?.latitude != null && other.partner.longitude != null -> Coordinates(
                other.partner.latitude,
                other.partner.longitude
            )

            // Else fall back to this activity's coordinates or partner location
            activity.hasValidCoordinates() -> activity.coordinates
            activity.partner?.latitude != null && activity.partner.longitude != null -> Coordinates(
                activity.partner.latitude,
                activity.partner.longitude
            )

            // Else do not pass coordinates at all
            else -> null
        }
    }


    /**
     * Any BaseActivity with the same id, latitude and longitude matches. When other is also an
     * Activity, name, isReservable and averageRating must match too, and status and images are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is BaseActivity) {
            var equals = id == other.id
                    && coordinates?.latitude == other.coordinates?.latitude
                    && coordinates?.longitude == other.coordinates?.longitude

            if (other is Activity) {
                equals =
                    equals && name == other.name && isReservable == other.isReservable && averageRating == other.averageRating
            }

            return equals
        } else {
            return false
        }
    }

    /**
     * Only id is used, which every equal pair shares, so this stays consistent with equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
