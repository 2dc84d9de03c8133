/*
 * Converts the backend's upcoming-experience models into the app's experience models.
 * toExperienceDetails builds the top-level listing and delegates its partner to toPartnerDetails
 * and its booking to toBookingDetails. toBookingDetails in turn calls toStatusEnum to reduce the
 * backend's status string to the app's three-value ExperienceStatus. All functions are stateless
 * extension mappers, so they can be called in any order.
 */
package app.booking.activity

import app.converters.toContactDetails
import app.converters.toLocation
import com.norvino.beneficiary.api.model.ActivityOrExperiencePartnerDetails
import com.norvino.beneficiary.api.model.UpcomingExperience
import com.norvino.beneficiary.api.model.UpcomingExperienceBookingDetails
import app.booking.status.BookingStatus
import app.partner.PartnerInfo
import app.voucher.ExperienceStatus
import app.experience.ActivityListing
import app.experience.BookingDetails2

// Every backend status that is still in progress (or cancelled) is shown as pending.
fun UpcomingExperienceBookingDetails.toStatusEnum(): ExperienceStatus{
    // Status is compared against the string value of each BookingStatus constant. Any value not
    // listed here falls to UNKNOWN.
    return when(status){
        BookingStatus.CREATED.value,
        BookingStatus.PENDING_PAYMENT.value,BookingStatus.PROCESSING_PAID.value,
        BookingStatus.INTEGRATION_TO_ERP.value,BookingStatus.NOT_INTEGRATED_TO_ERP.value,BookingStatus.CANCELLATION_TO_ERP.value,
        BookingStatus.CANCELLED.value,BookingStatus.PENDING_PARTNER_CONFIRMATION.value -> ExperienceStatus.PENDING
        BookingStatus.COMPLETE.value -> ExperienceStatus.CONFIRMED
        else -> ExperienceStatus.UNKNOWN
    }
}

/**
 * Certifications and contacts stay null when the backend sends null, rather than becoming empty
 * lists. The trailing unnamed arguments fill PartnerInfo's remaining parameters by position, so
 * their order must match the constructor.
 */
fun ActivityOrExperiencePartnerDetails.toPartnerDetails() = PartnerInfo(
    id = id,
    displayName = name,
    location = location.toLocation(),
    supplementalCharges = supplementalCharges,
    certifications = certifications?.map { toCertification(it.value) },
    contacts = contacts?.map { it.toContactDetails() },
    null,
    null,
    null,
    ""
)

/**
 * Restrictions and images are turned into empty lists when null, unlike the partner's lists.
 * Components keep only their names.
 */
fun UpcomingExperience.toExperienceDetails() = ActivityListing.ExperienceDetails(
    id = id,
    name = name,
    description = description,
    averageRating = averageRating,
    components = components.map { it.name },
    partner = partner.toPartnerDetails(),
    peopleNumber = peopleNumber,
    reviewsNumber = reviewsNumber,
    experienceAvailabilityRestrictions = experienceAvailabilityRestrictions?.map { it.value }.orEmpty(),
    images = images?.map { it.url }.orEmpty(),
    bookingDetails = booking.toBookingDetails(),
    isCrossSellEnabled = isCrossSellEnabled
)
/**
 * status holds the reduced enum, while experienceStatus keeps the raw backend string. This lets
 * callers still tell apart statuses that share an enum, such as CANCELLED and CREATED, which both
 * map to PENDING. Only dateFrom is required; dateTo and cancellableUntilDate are converted only
 * when present.
 */
fun UpcomingExperienceBookingDetails.toBookingDetails() = BookingDetails2(
    isCancellable = isCancellable,
    dateFrom = dateFrom.toLocalDate(),
    dateTo = dateTo?.toLocalDate(),
    status = toStatusEnum(),
    experienceStatus = status,
    cancellationPolicyDays = cancellationPolicyDays,
    cancellableUntilDate = cancellableUntilDate?.toLocalDateTime()
)
