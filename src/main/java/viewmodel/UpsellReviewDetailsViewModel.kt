/*
 * Reads the checkout that earlier screens stored in the shared BookingCheckoutRepository, once at
 * construction, to fill its LiveData. Continuing launches the booking on viewModelScope; the
 * booking flag blocks back navigation and the button stays disabled until the result is handled. A
 * free booking that succeeds opens the success activity, and a paid order opens the payment web
 * view built from the checkout. Failures caused by backend client or server exceptions go to
 * errorEvents, and all others go to errorFlow. ConfirmationCalculator decides between instant
 * confirmation and partner confirmation from the nights' availability.
 */
package viewmodel

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.checkout2.CheckoutDetailsData
import app.navigation.UpsellWebViewAction
import app.strings.RemoteConfigSource
import booking.checkout.base.BehaviourViewModel
import booking.checkout.base.FragmentLauncher
import com.norvino.beneficiary.api.model.PaymentDetails
import com.norvino.beneficiary.booking.checkout.upsellsuccessdetails.activities.UpsellSuccessDetailsActivity
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UpsellWebviewConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenCancellationPolicyCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import config.ReturnUrlBuilder
import confirmation.ConfirmationStatus
import core.PaymentResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kx.SearchDates
import lifecycle.ActivityProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repository.BookingCheckoutRepository
import result.ApiResult
import state.LiveState
import java.util.Locale

/**
 * The review of an upsell booking before it is made: the stay, the guest and what it costs. A free
 * booking is made at once and the success screen follows; a paid one is ordered and its payment
 * page opens. A refused booking shows why (dates no longer available: back to the booking).
 */
class UpsellReviewDetailsViewModel(application: Application) : BehaviourViewModel(application), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, which already happens during construction because
     * the fields below read it.
     */
    private val checkoutRepository: BookingCheckoutRepository by inject()
    private val activityProvider: ActivityProvider by inject()
    private val upsellWebViewAction: UpsellWebViewAction by inject()
    private val remoteConfig: RemoteConfigSource by inject()
    /**
     * Read once at construction, so a later language change does not reach details or
     * upsellDetails.
     */
    private val locale: Locale = LanguageManager.selectedLocale ?: Locale.getDefault()
    /**
     * True from the start of onContinueClicked until the result is handled; canNavigateBack
     * returns its inverse.
     */
    private var booking = false

    /** Whether the stay is confirmed at once (every night instantly available) or on the partner's confirmation. */
    val priceCalculator = ConfirmationCalculator()

    /**
     * A snapshot taken at construction; nothing in this class posts to it again.
     */
    val details: LiveData<Pair<CheckoutDetailsData?, Locale>> = MutableLiveData(checkoutRepository.checkoutDetailsData to locale)
    /**
     * Null when there is no checkout yet, whereas details would then hold a pair whose first value
     * is null.
     */
    val upsellDetails: LiveData<Pair<CheckoutDetailsData, Locale>?> =
        MutableLiveData(checkoutRepository.checkoutDetailsData?.let { it to locale })
    val loadingState: LiveData<Unit> = SingleLiveEvent()
    /**
     * Starts disabled when there is no checkout, in line with the early return of
     * onContinueClicked.
     */
    val buttonEnabled: LiveData<Boolean> = MutableLiveData(checkoutRepository.checkoutDetailsData != null)
    val focusClear: LiveData<Unit> = SingleLiveEvent()
    private val errors = MutableStateFlow<Throwable?>(null)
    val errorFlow: StateFlow<Throwable?> = errors

    /**
     * False both for a free checkout and when there is no checkout at all.
     */
    fun isUpsellFlow(): Boolean = checkoutRepository.checkoutDetailsData?.isFreeOfCharge() == false

    fun canNavigateBack(): Boolean = !booking

    /** Books: free at once, paid through the payment page. */
    fun onContinueClicked() {
        // With no checkout nothing happens: no loading, no flag change, and the button stays as it
        // is.
        val checkout = checkoutRepository.checkoutDetailsData ?: return
        booking = true
        (focusClear as SingleLiveEvent).value = Unit
        (loadingState as SingleLiveEvent).value = Unit
        (buttonEnabled as MutableLiveData).value = false
        // Runs on viewModelScope's main dispatcher, which the LiveData value writes below require.
        viewModelScope.launch {
            if (checkout.isFreeOfCharge()) {
                when (val result = checkoutRepository.performFreeBooking()) {
                    is ApiResult.ApiSuccess -> activityProvider.currentActivity?.let {
                        // Needs a current activity; with none, nothing opens, but the flag and the
                        // button are still reset below.
                        OpenActivityCommand(UpsellSuccessDetailsActivity::class.java, it).navigate()
                    }
                    is ApiResult.ApiFailure -> fail(result.error)
                }
            } else {
                // The payment method is always the VISA value, and the success value is passed to
                // paymentPage as the payment page URL.
                when (val result = checkoutRepository.performPaidBooking(PaymentDetails.PaymentMethod.VISA.value)) {
                    is PaymentResult.Success -> upsellWebViewAction.showUpsellWebView(paymentPage(checkout, result.value))
                    is PaymentResult.Failure -> fail(result.error)
                }
            }
            // Reached after every handled result, success or failure; an exception thrown out of a
            // repository call ends the coroutine before this line runs.
            booking = false
            buttonEnabled.value = true
        }
    }

    fun onFreeCancellationClicked() {
        activityProvider.currentActivity?.let { OpenCancellationPolicyCommand(it).navigate() }
    }

    fun onPriceBreakdownClicked() {
        (activityProvider.currentActivity as? FragmentActivity)?.let {
            // Only a FragmentActivity can host the breakdown; with any other current activity the
            // tap does nothing.
            FragmentLauncher(TAG, it.supportFragmentManager).launch(R.id.upsell_review_details_fragment_container)
        }
    }

    /** The dates were taken meanwhile: back to the booking to choose others. */
    fun onBookingUnavailable() {
        // The screen's behaviour turns Back into navigation back to the booking.
        getStateHolder().setState(LiveState.Back)
    }

    /** A refusal of the backend shows as its code tells (onError); any other failure as its message. */
    private fun fail(error: Throwable) {
        // Only the cause is checked, so a ClientException that is the error itself, rather than
        // its cause, goes to errorFlow.
        val cause = error.cause
        if (cause is ClientException || cause is ServerException) {
            // The error is titled with the booking-availability string.
            errorEvents.value = AppErrorFactory.from(cause, R.string.error_title_booking_availability)
        } else {
            // A StateFlow skips a value equal to its current one, so the same Throwable set twice
            // in a row is emitted only once.
            errors.value = error
        }
    }

    /**
     * Bundles the payment URL, the return URL from remote config, the voucher, product and
     * activity ids, and the booking to resume; bookingDuration adds included and extra nights, so
     * 2 + 1 gives 3.
     */
    private fun paymentPage(checkout: CheckoutDetailsData, url: String) = UpsellWebviewConfig(
        url,
        ReturnUrlBuilder.build(remoteConfig),
        FullActivityId(checkout.voucher.code, checkout.detailedActivity.productId, checkout.detailedActivity.activityId),
        CurrentActivityBooking(
            activityId = checkout.detailedActivity.activityId,
            experienceId = checkout.detailedActivity.experienceId,
            selectedDate = checkout.bookingDateRange.startDate,
            bookingDuration = checkout.includedNights + checkout.extraNights,
            additionalRequirements = checkout.additionalRequirements
        )
    )

    class ConfirmationCalculator {
        fun confirmationStatus(dates: SearchDates?, availability: List<DateAvailability>): ConfirmationStatus? {
            // With no dates chosen, no status is given.
            dates ?: return null
            // Keeps only the stay's nights, with the start date included and the end date
            // excluded: a stay from the 10th to the 13th keeps the 10th, 11th and 12th.
            val nights = availability.filter { !it.date.isBefore(dates.startDate) && it.date.isBefore(dates.endDate) }
            // Instant only when at least one night matches and every matching night is AVAILABLE;
            // no match, or any PROVISIONAL, UNAVAILABLE or UNKNOWN night, requires confirmation.
            return if (nights.isNotEmpty() && nights.all { it.dayStatus == DateAvailability.Status.AVAILABLE }) {
                ConfirmationStatus.Instant
            } else {
                ConfirmationStatus.ConfirmationRequired
            }
        }
    }

    companion object {
        /**
         * Tags the launch of the price-breakdown fragment.
         */
        private const val TAG = "UpsellReviewDetailsViewModel"
    }
}
