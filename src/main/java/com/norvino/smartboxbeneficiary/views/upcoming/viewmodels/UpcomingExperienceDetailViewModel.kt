/*
 * Turns the global state into one box's booking details for an upcoming-experience screen, and
 * routes that screen's button clicks to navigation, phone and analytics actions. updateState picks
 * the box with this boxId out of each new NorvinoState and posts it to currentBoxLive.
 * bookingLive, the analytics trigger and the cancellability flag are all derived from that box.
 * bindClicks merges six click streams into one subscription, and each click is sent to a private
 * handler that reads the latest bookingLive or currentBoxLive value.
 */
package com.norvino.smartboxbeneficiary.views.upcoming.viewmodels

import android.app.Application
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.extensions.bookingCancellationDayLimit
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.logPartnerCallClick
import com.norvino.smartboxbeneficiary.extensions.logUpcomingExperienceViewed
import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.extensions.models.toAnalyticsName
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

class UpcomingExperienceDetailViewModel(application: Application,
                                        val boxId: String)
    : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        private const val TAG = "UpcomingExperienceDetailViewModel"

        /**
         * Integer codes tag each click stream after the merge, so they must stay distinct; the two
         * cancellation-policy codes lead to the same screen.
         */
        private const val DIRECTIONS_CLICK = 1
        private const val CALL_PARTNER_CLICK = 2
        private const val PASS_CLICK = 3
        private const val CANCELLATION_ACTION_BUTTON_CLICK = 4
        private const val CANCELLATION_POLICY_CLICK = 5
        private const val CANCELLATION_ACTION_POLICY_CLICK = 6
    }

    /**
     * Stays empty until updateState finds this boxId in the state, so handlers that read it can
     * see null before then.
     */
    private val currentBoxLive = MutableLiveData<Box>()
    val bookingLive = Transformations.map(currentBoxLive) { it?.booking }

    /**
     * Transformations.map runs only while observed, so the view must observe this for the event to
     * be logged. Keying on experienceId logs one event per distinct experience rather than one per
     * state update.
     */
    val analyticEventsLive: LiveData<Unit> = Transformations.map(currentBoxLive.distinctUntilChanged {
        it?.booking?.experienceId
    }) { box ->
        multipleLet(box, box.booking) { box, booking ->
            booking.experienceId.let { experienceId ->
                TrackingManager.logUpcomingExperienceViewed(box.productId, experienceId, booking.toAnalyticsName(), booking.startDate.toLocalDate())
            }
        }
    }

    /**
     * The check runs against the clock only when a new start date arrives, so a screen left open
     * past the limit keeps its earlier result. A null start date gives false.
     */
    val isCancellableLive = Transformations.map(bookingLive.map { it?.startDate }.distinctUntilChanged()) { startDate ->
        var isCancellable = false
        if (startDate != null) {
            val secondsLeft = ChronoUnit.SECONDS.between(LocalDateTime.now(), startDate)
            val secondsLimit = TimeUnit.DAYS.toSeconds(FirebaseRemoteConfiguration.bookingCancellationDayLimit)
            Log.v(TAG, "isCancellable secondsLeft($secondsLeft) secondsLimit($secondsLimit)")
            // For example, with a 2-day limit (172800 s), a start 3 days ahead (259200 s) is
            // cancellable, while a start 1 day ahead or one already past (negative seconds) is
            // not.
            isCancellable = secondsLeft >= secondsLimit
        }
        isCancellable
    }

    /**
     * Nothing is saved or restored here, because the box is rebuilt from the next updateState.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "saveInstanceState")
    }

    override fun updateState(newState: NorvinoState) {
        Log.v(TAG, "updateState")
        // If the box is absent, nothing is posted and the previous box stays. postValue delivers
        // on the main thread later, so bookingLive may not reflect it yet when super.updateState
        // runs.
        newState.boxes.boxes[boxId]?.let { box ->
            // box in state
            currentBoxLive.postValue(box)
        }

        super.updateState(newState)
    }

    // region connectivity behaviour

    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Holds the current click subscription so that a later bindClicks can drop it.
     */
    private var clickDisposable: Disposable? = null

    /**
     * This must follow the connectivityBehaviour declaration, because initializers run in source
     * order and the field would otherwise still be null here.
     */
    init {
        addBehaviour(connectivityBehaviour)
    }

    /**
     * The getter builds a new derived LiveData on every read, so observe the returned instance and
     * do not read the property again.
     */
    val connectivityStateLive: LiveData<Boolean> get() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    // endregion

    // region ui bindings

    fun navigateToFullScreenMap(name: String, partner: Partner) {
        // The productId is null if no box has been received yet.
        val screenEvent = ScreenEvent.GoToActivityMapScreen(boxId, null, name, partner, currentBoxLive.value?.productId)
        navigationBehaviour.goToScreen(screenEvent)
    }

    private fun navigateToCancellationScreen() {
        val endpointInfo = WebviewEndpointProvider.EndpointInfo.USER_BOXES
        val endpoint = WebviewEndpointProvider.getEndpoint(endpointInfo)
        // The webview opens the user-boxes endpoint, and the endpoint decides whether
        // authentication is needed.
        val webviewConfig = WebviewConfig(endpoint.url, endpoint.needsAuthentication)
        navigationBehaviour.goToScreen(ScreenEvent.GoToWebviewScreen(webviewConfig, ""))
    }

    private fun navigateToCancellationPolicyScreen() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToCancellationPolicyScreen)
    }

    private fun navigateToBoxPassScreen() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(boxId))
    }

    private fun callPartner() {
        // The call click is logged whenever experience details exist, even if no phone number
        // follows. A missing partnerId or productId is logged as an empty string.
        bookingLive.value?.experienceDetails?.let { experience ->
            TrackingManager.logPartnerCallClick(boxId, bookingLive.value?.partnerId ?: "", currentBoxLive.value?.productId ?: "", experience.id)
            experience.partner.phoneNumber?.let { phoneNumber ->
                Utils.dialNumber(applicationContext, phoneNumber)
            }
        }
    }

    fun webviewCloseCause(closeCause: CloseCause?) {
        // The close cause is not consulted: every close goes back one screen.
        navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen(boxId))
    }

    private fun navigateToGoogleMapDirections() {
        this.bookingLive.value?.experienceDetails?.partner?.let {
            // Builds a Maps directions URL to the partner's latitude and longitude. Without
            // booking details or a partner, nothing happens.
            val location = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${it.latitude},${it.longitude}")

            navigationBehaviour.goToScreen(ScreenEvent.GoToActionViewBrowser(location))
        }
    }

    fun backPressed() {
        goBackOneScreen()
    }

    // endregion

    fun bindClicks(directionsClick: Observable<Unit>,
                   callPartnerClick: Observable<Unit>,
                   passClick: Observable<Unit>,
                   cancellationActionButtonClick: Observable<Unit>,
                   cancellationPolicyClick: Observable<Unit>,
                   cancellationActionPolicyClick: Observable<Unit>) {
        // Removes the previous subscription from disposables before binding again, so a recreated
        // view does not leave earlier click subscriptions tracked.
        clickDisposable?.let { disposables.remove(it) }
        // Each stream is mapped to its code, so a single subscriber can tell the buttons apart.
        val clickObservables = Observable.merge(listOf(
                directionsClick.map { DIRECTIONS_CLICK },
                callPartnerClick.map { CALL_PARTNER_CLICK },
                passClick.map { PASS_CLICK },
                cancellationActionButtonClick.map { CANCELLATION_ACTION_BUTTON_CLICK },
                cancellationPolicyClick.map { CANCELLATION_POLICY_CLICK },
                cancellationActionPolicyClick.map { CANCELLATION_ACTION_POLICY_CLICK }
        ))

        // Throttling is applied after the merge, so all six buttons share one throttle window.
        clickDisposable = clickObservables.throttle().subscribe({
            when (it) {
                DIRECTIONS_CLICK -> {
                    navigateToGoogleMapDirections()
                }
                CALL_PARTNER_CLICK -> {
                    callPartner()
                }
                PASS_CLICK -> {
                    navigateToBoxPassScreen()
                }
                CANCELLATION_ACTION_BUTTON_CLICK -> {
                    navigateToCancellationScreen()
                }
                CANCELLATION_POLICY_CLICK, CANCELLATION_ACTION_POLICY_CLICK -> {
                    navigateToCancellationPolicyScreen()
                }
            }
        }, {
            // Under the Rx contract, an error ends the subscription, so clicks are ignored until
            // bindClicks is called again.
            Log.d(TAG, "There was an error in the merge of directionsClick, callPartnerClick, passClick, cancellationActionButtonClick, cancellationPolicyClick, cancellationActionPolicyClick", it)
        }).addTo(disposables)
    }

}
