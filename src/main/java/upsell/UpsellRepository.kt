package upsell

import com.norvino.beneficiary.api.model.ActivityNights
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import service.SessionStore

/**
 * The upsell (Plus) offers of the backend: the nights of an activity, each with its availability
 * and the price of an extra night.
 */
class UpsellRepository(private val sessionStore: SessionStore) {

    /**
     * The selection with the availability and prices of its activity's nights, from the day after
     * today to its last bookable day, and the offer's included nights, extra nights allowed and
     * Plus supplement.
     */
    fun withNights(selection: UpsellSelectionInformation, from: org.threeten.bp.LocalDate): Single<UpsellSelectionInformation> =
        Single.fromCallable {
            val offer: ActivityNights = sessionStore.fetchNights(
                selection.productId, selection.activityId, from, selection.lastDayAvailableToBook.plusDays(1))
            selection.copy(
                bookingInformation = UpsellSelectionInformation.BookingInformation(offer.includedNights),
                maxExtraNights = offer.maxExtraNights,
                instantBooking = offer.instantBooking,
                availabilities = offer.nights.map {
                    val status = it.status.toStatus()
                    DateAvailability(it.date, status, status)
                },
                nightPrices = offer.nights.associate { it.date to it.price },
                plusPrice = LocalPrice(offer.plusPrice, offer.currency)
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun String.toStatus() = when (this) {
        "available" -> DateAvailability.Status.AVAILABLE
        "provisional" -> DateAvailability.Status.PROVISIONAL
        "unavailable" -> DateAvailability.Status.UNAVAILABLE
        else -> DateAvailability.Status.UNKNOWN
    }
}
