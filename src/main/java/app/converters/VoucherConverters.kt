/*
 * Converts voucher-related API models into the app's voucher models. A registered voucher becomes
 * a MapActivity, with its optional product and booking converted by toVoucherProduct and
 * toVoucherBooking. Product details fetched by voucher map to the same ActivityLocation type.
 * Booking details become BookingDetails2 with a coarse status. Universe, image and country
 * conversion is delegated to the shared model converters.
 */
package app.converters

import com.norvino.beneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.api.model.ProductDetails as ProductDetailsByVoucher
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsBooking
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsProduct
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsRegistered
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsRegistered.Status
import result.orFalse
import app.voucher.ActivityLocation
import app.voucher.ExperienceStatus
import app.voucher.MapActivity
import app.voucher.VoucherBookingRef
import app.voucher.VoucherState
import app.experience.BookingDetails2

/**
 * The status is always mapped. The product and booking are converted only when present and stay
 * null otherwise.
 */
fun VoucherDetailsRegistered.toRegisteredVoucher() = MapActivity(
    id = id,
    confirmationCode = confirmationCode,
    status = status.toVoucherState(),
    expirationDate = expirationDate,
    gracePeriodEndDate = gracePeriodEndDate,
    isBooked = isBooked,
    isRedeemed = isRedeemed,
    isInvoiced = isInvoiced,
    bookingUrl = bookingUrl,
    exchangeUrl = exchangeUrl,
    product = product?.toVoucherProduct(),
    booking = booking?.toVoucherBooking(),
)

/**
 * Only the ids of the nested experience and partner are kept, along with the date.
 */
fun VoucherDetailsBooking.toVoucherBooking() = VoucherBookingRef(
    activityId = experience.id,
    partnerId = partner.id,
    date = date,
)

/**
 * The flags are passed through as they are. capacity and minimumBookingDuration are not set, so
 * they take ActivityLocation's defaults.
 */
fun VoucherDetailsProduct.toVoucherProduct() = ActivityLocation(
    id = id,
    name = name,
    description = description,
    isReservable = isReservable,
    isMixed = isMixed,
    isExchangeOnly = isExchangeOnly,
    customType = customType,
    universe = universe?.toUniverse(),
    images = images?.map { it.toImage() },
    countries = countries?.map { it.toCountry() },
    partnerId = partnerId
)

/**
 * The when is exhaustive with no else. Names change meaningfully, for example GENERATE becomes
 * LOADED and BURN becomes BURNED.
 */
private fun VoucherDetailsRegistered.Status.toVoucherState(): VoucherState = when(this) {
    Status.GENERATE -> VoucherState.LOADED
    Status.ACTIVATE -> VoucherState.VALID
    Status.SUSPEND -> VoucherState.SUSPENDED
    Status.REFUND -> VoucherState.REFUNDED
    Status.EXPIRE -> VoucherState.EXPIRED
    Status.BURN -> VoucherState.BURNED
}

/**
 * Nullable flags become false through orFalse. personCount is stored as capacity.
 */
fun ProductDetailsByVoucher.toProductDetailsByVoucher() = ActivityLocation(
    id = id,
    name = name,
    description = description,
    isReservable = isReservable.orFalse(),
    isMixed = isMixed.orFalse(),
    isExchangeOnly = isExchangeOnly.orFalse(),
    customType = customType,
    universe = universe?.toUniverse(),
    images = images?.map { it.toImage() },
    countries = countries?.map { it.toCountry() },
    partnerId = partnerId,
    capacity = personCount,
    minimumBookingDuration = minimumBookingDuration
)

/**
 * Status must match the exact strings shown: "confirmed" gives CONFIRMED, "pendingPayment" gives
 * PENDING, and any other value, including null, gives UNKNOWN. A null raw status is kept as an
 * empty string. cancellableUntilDate is passed through unconverted, and cancellationPolicyDays is
 * left at its default.
 */
fun BookingDetails.toBookingDetails() = BookingDetails2(
    isCancellable = isCancellable,
    dateFrom = dateFrom.toLocalDate(),
    dateTo = dateTo?.toLocalDate(),
    status = when (status) {
        "confirmed" -> ExperienceStatus.CONFIRMED
        "pendingPayment" -> ExperienceStatus.PENDING
        else -> ExperienceStatus.UNKNOWN
    },
    experienceStatus = status.orEmpty(),
    cancellableUntilDate = cancellableUntilDate
)
