/*
 * Shows an upsell booking once it has been made. A coroutine started at construction reads the
 * checkout data and the backend's booking details, then publishes the booking and its cancellation
 * terms. If notifications are off, it also publishes the booking status as an availability status.
 * The fetched details are stored in recorded, which StatusResolver reads each time it is asked.
 * Clicks bound in bindClicks close the screen toward home or open the cancellation policy.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.checkout2.ActivityListing
import app.checkout2.CheckoutDetailsData
import app.experience.BookingDetails2
import app.voucher.ExperienceStatus
import booking.checkout.base.BehaviourViewModel
import com.norvino.smartboxbeneficiary.routing.routes.OpenCancellationPolicyCommand
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.launch
import kx.SearchDates
import lifecycle.ActivityProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.threeten.bp.LocalDateTime
import repository.BookingCheckoutRepository
import result.ApiResult
import rx.throttleClicks
import state.LiveState
import status.BookingStatus
import java.util.Locale

/**
 * The booking made, as the backend recorded it: its stay and whether it is confirmed or waits for
 * the partner, with the activity's contacts and cancellation. While notifications are off, the
 * booking's status is offered as a notification prompt.
 */
class UpsellSuccessDetailsViewModel(
    application: Application,
    private var notificationsEnabled: Boolean
) : BehaviourViewModel(application), KoinComponent {

    /**
     * Both injected through Koin on first use.
     */
    private val checkoutRepository: BookingCheckoutRepository by inject()
    private val activityProvider: ActivityProvider by inject()
    /**
     * Unlike other screens, this locale is not given a device-default fallback and may be null;
     * observers receive it alongside their data.
     */
    private val locale: Locale? = LanguageManager.selectedLocale
    /**
     * Null until the details load, and stays null if the call does not succeed.
     */
    private var recorded: BookingDetails2? = null

    private val booking = MutableLiveData<Triple<ActivityListing.SelectedActivity?, CheckoutDetailsData, Locale?>>()
    /**
     * Written only by offerNotifications, and only while notifications are off.
     */
    private val dateAvailability = MediatorLiveData<DateAvailability.Status?>()
    private val closes = SingleLiveEvent<Unit>()
    /**
     * Starts with no terms, so observers already receive the locale before loading ends.
     */
    private val cancellation = MutableLiveData<Pair<CancellationInfo?, Locale?>>(null to locale)
    private val resolver = StatusResolver()

    init {
        viewModelScope.launch {
            // Without checkout data nothing is published, and every stream keeps its initial
            // value.
            val checkout = checkoutRepository.checkoutDetailsData ?: return@launch
            val details = (checkoutRepository.getBookingDetails() as? ApiResult.ApiSuccess)?.data
            // Must be set before offerNotifications runs, because it reads the status from here.
            recorded = details
            // The stay shown is the one the backend booked.
            val stay = details?.let { checkout.copy(bookingDateRange = SearchDates(it.dateFrom, it.dateTo ?: checkout.bookingDateRange.endDate)) }
                ?: checkout
            booking.value = Triple(stay.detailedActivity, stay, locale)
            // The terms come from the first activity item; with no items, only the backend details
            // can grant free cancellation.
            cancellation.value = CancellationInfo(details, stay.detailedActivity.activityItems.firstOrNull()) to locale
            offerNotifications()
        }
    }

    fun bookingState(): LiveData<Triple<ActivityListing.SelectedActivity?, CheckoutDetailsData, Locale?>> = booking

    fun dateAvailabilityState(): LiveData<DateAvailability.Status?> = dateAvailability

    fun closeEvents(): LiveData<Unit> = closes

    fun cancellationPolicy(): LiveData<Pair<CancellationInfo?, Locale?>> = cancellation

    /**
     * Always the same instance; its answers change once recorded is filled.
     */
    fun statusResolver() = resolver

    fun onAppResumed(enabled: Boolean) {
        // offerNotifications runs only once, at the end of loading, so a value set afterwards
        // changes nothing already published here.
        notificationsEnabled = enabled
    }

    /** Leaving the booking made: to the home screen. */
    fun onBack() {
        // Moves the state holder to the home screen.
        getStateHolder().setState(LiveState.HomeScreen)
    }

    fun bindClicks(closeClicks: Observable<Unit>, policyClicks: Observable<Unit>) {
        // Throttled so that a double tap does not close the screen twice; the close event goes out
        // before the move home.
        closeClicks.throttleClicks().subscribe {
            closes.value = Unit
            onBack()
        }.addTo(disposables)
        policyClicks.throttleClicks().subscribe {
            // Nothing opens when no activity is current.
            activityProvider.currentActivity?.let { OpenCancellationPolicyCommand(it).navigate() }
        }.addTo(disposables)
    }

    private fun offerNotifications() {
        if (notificationsEnabled) return
        // CONFIRMED maps to AVAILABLE and PENDING to PROVISIONAL; any other status, or no details,
        // clears the value to null.
        dateAvailability.value = when (recorded?.status) {
            ExperienceStatus.CONFIRMED -> DateAvailability.Status.AVAILABLE
            ExperienceStatus.PENDING -> DateAvailability.Status.PROVISIONAL
            else -> null
        }
    }

    /** Confirmed or pending as the backend recorded the booking of these dates; [BookingStatus.Other] else. */
    inner class StatusResolver {
        /**
         * Example: if the booking was recorded from the 10th, asking for dates starting on the
         * 11th gives Other even when the booking is confirmed. An empty product identifier or
         * details not yet loaded also give Other.
         */
        fun statusFor(dates: SearchDates, productIdentifier: String): BookingStatus {
            val details = recorded ?: return BookingStatus.Other
            if (details.dateFrom != dates.startDate || productIdentifier.isEmpty()) return BookingStatus.Other
            return when (details.status) {
                ExperienceStatus.CONFIRMED -> BookingStatus.Confirmed
                ExperienceStatus.PENDING -> BookingStatus.Pending
                else -> BookingStatus.Other
            }
        }
    }

    /** The free cancellation of the booking: until when, and what share it refunds. */
    class CancellationInfo(private val details: BookingDetails2?, private val item: ActivityListing.ActivityItem?) {
        /**
         * Both sides must agree; a missing item or missing details means false.
         */
        fun isFreeCancelling(): Boolean = details?.isCancellable == true && item?.isFreeCancellationAvailable == true

        /**
         * Null when the booking details did not load.
         */
        fun policy(): LocalDateTime? = details?.cancellableUntilDate

        /**
         * Falls back to 0f when there is no item or no percentage.
         */
        fun refundRatio(): Float = item?.cancellationPercentage ?: 0f
    }
}
