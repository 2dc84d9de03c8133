package viewmodels

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.voucher.ExperienceStatus
import com.norvino.beneficiary.booking.checkout.upsellsuccessdetails.activities.UpsellSuccessDetailsActivity
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import eventhandlers.UiEventHolder
import events.UiEvent
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import lifecycle.ActivityProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import payment.PaymentState
import repository.BookingCheckoutRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import result.ApiResult

/**
 * The payment of an upsell order in the payment provider's page. The order must be paid within
 * [PAYMENT_TIME]; the time left counts down (urgent for its last two minutes). When the page goes
 * to the app's return address, the backend is asked for the booking: once paid it is confirmed and
 * the success screen opens; unpaid, the payment shows as refused and may be tried again.
 */
class UpsellPaymentViewModel(
    application: Application,
    private val fullActivityId: FullActivityId,
    private val booking: CurrentActivityBooking
) : BaseNorvinoBehaviourViewModel(application), KoinComponent {

    private val checkoutRepository: BookingCheckoutRepository by inject()
    private val activityProvider: ActivityProvider by inject()
    private val uiEvents = UiEventHolder().also { addBehaviour(it) }
    private val deadline = System.currentTimeMillis() + PAYMENT_TIME
    private val mainHandler = Handler(Looper.getMainLooper())

    val backNavigationEvents: LiveData<Unit> = SingleLiveEvent()
    val paymentStates: LiveData<PaymentState> = MutableLiveData()
    val progress: LiveData<Int> = MutableLiveData()
    val boxUpdates: LiveData<Box?> = MutableLiveData(mainStore.state.boxes.boxes[fullActivityId.boxId])
    val activityUpdates: LiveData<Activity?> = MutableLiveData(mainStore.state.currentActivity)

    init {
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .map { deadline - System.currentTimeMillis() }
            .takeUntil { it <= 0 }
            .subscribe { remaining ->
                mainHandler.post {
                    if (paymentStates.value !is PaymentState.Failure || remaining <= 0) {
                        (paymentStates as MutableLiveData).value =
                            if (remaining <= 0) PaymentState.Timeout else PaymentState.Pending(remaining, remaining < URGENT_TIME)
                    }
                }
            }.addTo(disposables)
    }

    fun setBackwardButton(clicks: Observable<Any>) {
        clicks.subscribe { (backNavigationEvents as SingleLiveEvent).value = Unit }.addTo(disposables)
    }

    fun setProgress(value: Int) {
        (progress as MutableLiveData).value = value
    }

    /** The page ended: back (history, else leave), or the return address (the payment's result). */
    fun onCloseRequested(closeCause: UrlEvent, url: String) {
        when (closeCause) {
            UrlEvent.BACK_PRESS -> (backNavigationEvents as SingleLiveEvent).value = Unit
            UrlEvent.REDIRECT_URL -> reload()
            else -> leavePayment()
        }
    }

    /** Asks the backend whether the order is paid: confirmed, the success screen opens. */
    fun reload() {
        viewModelScope.launch {
            val booking = checkoutRepository.getBookingDetails()
            if (booking is ApiResult.ApiSuccess && booking.data.status == ExperienceStatus.CONFIRMED) {
                activityProvider.currentActivity?.let {
                    OpenActivityCommand(UpsellSuccessDetailsActivity::class.java, it).navigate()
                }
                uiEvents.send(UiEvent.Close)
            } else {
                if (booking is ApiResult.ApiFailure) Logger.e(TAG, "payment of ${fullActivityId.activityId} not checked", booking.error)
                (paymentStates as MutableLiveData).value = PaymentState.Failure(deadline - System.currentTimeMillis())
            }
        }
    }

    /** Leaves the payment: the order stays unpaid, and the review of the booking shows again. */
    fun leavePayment() {
        Logger.i(TAG, "payment of ${booking.activityId} left")
        uiEvents.send(UiEvent.Close)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    companion object {
        private const val TAG = "UpsellPaymentViewModel"
        const val PAYMENT_TIME = 15 * 60 * 1000L
        const val URGENT_TIME = 2 * 60 * 1000L
    }
}
