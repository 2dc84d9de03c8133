/*
 * Backs the box options screen by mirroring the store's current box into LiveData and deriving,
 * from that box, remote configuration and connectivity, whether the experiences, favourites and
 * exchange options are hidden, disabled or enabled. Store updates arrive through updateState,
 * which posts the current box. The view calls bindClicks to turn its button streams into
 * navigation, and any earlier click subscription is replaced. Results from the exchange webview
 * come back through webviewCloseCause, which marks the box inactive on success or navigates away.
 */
package com.norvino.smartboxbeneficiary.views.boxoptions.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.exchangeCancelPath
import com.norvino.smartboxbeneficiary.extensions.exchangeSuccessPath
import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.extensions.isCinemaBox
import com.norvino.smartboxbeneficiary.extensions.isDogBox
import com.norvino.smartboxbeneficiary.extensions.isExchange
import com.norvino.smartboxbeneficiary.extensions.isExpired
import com.norvino.smartboxbeneficiary.extensions.isInactive
import com.norvino.smartboxbeneficiary.extensions.isNotBooked
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.extensions.isUnavailable
import com.norvino.smartboxbeneficiary.extensions.isExchangeMoreOptionsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.isFavouritesMoreOptionsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isFindExperiencesMoreOptionsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isNativeBookingFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.logExchangeBoxRequestedAction
import com.norvino.smartboxbeneficiary.extensions.logFavouritesActivityViewed
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

/**
 * A ViewModel for [BoxOptionsActivity]. By default it has a Connectivity Behaviour.
 *
 * @property currentBoxId The id of the current box.
 */
class BoxOptionsViewModel(
    application: Application,
    val currentBoxId: String,
    val isFromHomepage: Boolean
) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Written only by updateCurrentBox through postValue. It stays empty until the first state
     * update and holds null whenever the store reports no current box.
     */
    private val mutableCurrentBoxLive = MutableLiveData<Box?>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Keeps the merged click subscription so that a later bindClicks call can remove it from
     * disposables before adding its replacement. Without this, the earlier handler would stay held
     * alongside the new one.
     */
    private var clickDisposable: Disposable? = null

    val currentBoxLive: LiveData<Box?>
        get() = mutableCurrentBoxLive
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState

    /**
     * The order is experiences, favourites, exchange. All three are null when the combined sources
     * do not yet supply a box, a configuration value and a connectivity state.
     */
    val optionsVisibility: LiveData<Triple<VisibilityStatus?, VisibilityStatus?, VisibilityStatus?>>

    init {
        addBehaviour(connectivityBehaviour)

        mainStore.state.isCurrentBoxUpdated(currentBoxId)

        // The remote configuration value itself is ignored (the underscore). Its presence only
        // gates the computation, and the toggles are read directly from
        // FirebaseRemoteConfiguration. If multipleLet yields null, the result falls back to three
        // nulls.
        optionsVisibility =
            Transformations.map(
                zipNullableLiveData(
                    currentBoxLive,
                    FirebaseRemoteConfiguration.getConfigurationObserver(),
                    connectivityStateLive.distinctUntilChanged()
                )
            ) { triple ->
                triple?.let { array ->
                    multipleLet(array.first, array.second, array.third) { box, _, isConnected ->
                        val experiencesVisibility = getVisibilityStatus(
                            box = box,
                            firebaseToogleStatus = FirebaseRemoteConfiguration.isFindExperiencesMoreOptionsFeatureToggleEnabled,
                            isConnected = isConnected
                        )

                        // Favourites also need the general favourites feature and must not be in
                        // retail mode. Because of the `!= true` test, a missing authentication
                        // state or a null isRetailMode counts as not retail.
                        val favouritesVisibility = getVisibilityStatus(
                            box = box,
                            firebaseToogleStatus = FirebaseRemoteConfiguration.isFavouritesMoreOptionsFeatureToggleEnabled &&
                                    FirebaseRemoteConfiguration.isFavouriteFeatureEnabled &&
                                    currentState?.authentication?.isRetailMode != true,
                            isConnected = isConnected
                        )

                        // Exchange is offered only for exchangeable boxes that are not booked.
                        // These checks fold into the toggle, so an unbooked exchange box still
                        // passes through getVisibilityStatus's stay-box and state rules.
                        val exchangeVisibility = getVisibilityStatus(
                            box = box,
                            firebaseToogleStatus = FirebaseRemoteConfiguration.isExchangeMoreOptionsFeatureToggleEnabled &&
                                    box.isExchange && box.isNotBooked(),
                            isConnected = isConnected
                        )

                        Triple(experiencesVisibility, favouritesVisibility, exchangeVisibility)
                    } ?: Triple(null, null, null)
                }
            }
    }

    /**
     * Applies the rules in order: toggle off gives GONE; a dog or cinema box gives GONE; an
     * unbooked stay box gives GONE unless native booking is enabled. Otherwise the result is
     * DISABLED if the box is inactive, redeemed, expired or unavailable, or the device is offline,
     * and ENABLED if not. For example, toggle on, an ordinary expired box and a connection give
     * DISABLED, while an unbooked stay box with native booking off gives GONE even online.
     */
    internal fun getVisibilityStatus(
        box: Box,
        firebaseToogleStatus: Boolean,
        isConnected: Boolean
    ) = when (firebaseToogleStatus) {
        false -> VisibilityStatus.GONE
        true -> when {
            // Kotlin's infix Boolean or/and do not short-circuit, so every predicate in these
            // chains is evaluated.
            box.isDogBox.or(box.isCinemaBox()) -> VisibilityStatus.GONE
            box.isStayBox().and(box.isNotBooked()) -> when (FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled) {
                false -> VisibilityStatus.GONE
                true -> when {
                    box.isInactive().or(box.isRedeemed()).or(box.isExpired())
                        .or(box.isUnavailable()).or(!isConnected) -> VisibilityStatus.DISABLED
                    else -> VisibilityStatus.ENABLED
                }
            }
            box.isInactive().or(box.isRedeemed()).or(box.isExpired())
                .or(box.isUnavailable()).or(!isConnected) -> VisibilityStatus.DISABLED
            else -> VisibilityStatus.ENABLED
        }
    }

    companion object {
        const val TAG = "BoxOptionsViewModel"

        /**
         * Each click stream is tagged with one of these codes, so a single subscriber can tell
         * which button fired.
         */
        const val BOX_PASS = 1
        const val BOX_EXPERIENCES = 2
        const val BOX_FAVOURITES = 3
        const val BOX_EXCHANGE = 4
    }

    /**
     * Handles the clicks from the UI.
     * @param boxViewPassClick Observable
     * @param boxFindExperiencesClick Observable
     * @param boxExchangeClick Observable
     */
    fun bindClicks(
        boxViewPassClick: Observable<Unit>,
        boxFindExperiencesClick: Observable<Unit>,
        boxFavouritesClick: Observable<Unit>,
        boxExchangeClick: Observable<Unit>
    ) {
        // Makes bindClicks safe to call again, for instance when the view is recreated, without
        // keeping the previous subscription in disposables.
        clickDisposable?.let { disposables.remove(it) }
        // Merging before throttle means rapid taps on different buttons share one throttle rather
        // than each stream being limited on its own.
        clickDisposable = Observable.merge(
            boxViewPassClick.map { BOX_PASS },
            boxFindExperiencesClick.map { BOX_EXPERIENCES },
            boxFavouritesClick.map { BOX_FAVOURITES },
            boxExchangeClick.map { BOX_EXCHANGE }
        )
            .throttle()
            .subscribe(
                {
                    when (it) {
                        BOX_PASS -> {
                            navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(currentBoxId))
                        }
                        BOX_EXPERIENCES -> {
                            // From the homepage this opens box details. Otherwise the screen goes
                            // back one step.
                            when (isFromHomepage) {
                                true -> goToBoxDetails()
                                false -> backPressed()
                            }
                        }
                        BOX_FAVOURITES -> {
                            // Proceeds only when the posted box has both an id and a productId. If
                            // either is missing, nothing is tracked and no navigation happens.
                            multipleLet(currentBoxLive.value?.id, currentBoxLive.value?.productId) { boxId, productId ->
                                TrackingManager.logFavouritesActivityViewed(
                                    boxId,
                                    BoxOptionsActivity::class.java.simpleName
                                )
                                navigationBehaviour.goToScreen(
                                    ScreenEvent.GoToFavourites(
                                        productId,
                                        boxId
                                    )
                                )
                            }
                        }
                        BOX_EXCHANGE -> {
                            // Does nothing when the current box has no exchangeUrl. The endpoint
                            // provider turns the raw URL into the final URL and reports whether
                            // the webview must authenticate.
                            currentBoxLive.value?.exchangeUrl?.let { exchangeUrlUnsafe ->
                                val urlInfo = WebviewEndpointProvider.getEndpoint(
                                    WebviewEndpointProvider.EndpointInfo.EXCHANGE_ACTIVITY,
                                    exchangeUrlUnsafe
                                )
                                // The success and cancel paths come from remote configuration.
                                // They are how the webview recognises completion or cancellation,
                                // which then reach webviewCloseCause as a close cause.
                                val webviewConfig = WebviewConfig(
                                    urlInfo.url,
                                    urlInfo.needsAuthentication,
                                    0,
                                    FirebaseRemoteConfiguration.exchangeSuccessPath,
                                    FirebaseRemoteConfiguration.exchangeCancelPath
                                )

                                navigationBehaviour.goToScreen(
                                    ScreenEvent.GoToWebviewScreen(
                                        webviewConfig,
                                        "ExchangeWeb"
                                    )
                                )

                                // The event is logged after navigation is requested, and productId
                                // is read again from the live value, so it may be null.
                                TrackingManager.logExchangeBoxRequestedAction(currentBoxLive.value?.productId)
                            }
                        }
                        else -> Log.d(TAG, "Unknown type in bindClicks: $it")
                    }
                },
                {
                    // The error is only logged. In Rx an error ends the merged stream, so clicks
                    // stop being handled until bindClicks is called again.
                    Log.d(TAG, "bindClicks there was an error", it)

                }
            ).addTo(disposables)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // Not needed for now.
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // Not needed for now.
    }

    /**
     * The current box is posted on every store state change, before the base class handles the
     * state.
     */
    override fun updateState(newState: NorvinoState) {
        updateCurrentBox(newState)
        super.updateState(newState)
    }

    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.currentBox
        Log.v(TAG, "updateState $currentBox")
        // postValue delivers on the main thread later, so currentBoxLive.value read straight after
        // this call may still hold the previous box.
        mutableCurrentBoxLive.postValue(currentBox)
    }

    /**
     * Handles the close cause returned by the webview.
     */
    fun webviewCloseCause(closeCause: CloseCause?) {
        // Success marks the box inactive and returns home. Cancel URLs and the plain close button
        // also return home, while a back press goes back. Any other cause, including null, is only
        // logged.
        when (closeCause) {
            CloseCause.USER_CLOSE_BUTTON_SUCCESS -> {
                // The box id is taken from the store, not from the constructor property it
                // shadows. The `!!` throws if the store has no current box id at that moment.
                val currentBoxId = mainStore.state.boxes.currentBoxId!!
                mainStore.dispatch(BoxesActions.InactivateCurrentBox(currentBoxId))
                navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
            }
            CloseCause.BACK_PRESS -> backPressed()
            CloseCause.WEBVIEW_CANCEL_URL -> navigationBehaviour.goToScreen(
                ScreenEvent.GoToHomepageScreen()
            )
            CloseCause.USER_CLOSE_BUTTON -> navigationBehaviour.goToScreen(
                ScreenEvent.GoToHomepageScreen()
            )
            else -> Log.v(TAG, "Received unknown close cause -> $closeCause")
        }
    }

    /**
     * Pops one screen with a slide-out exit and an enter animation that does nothing.
     */
    fun backPressed() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoBackOneScreen(
                enterAnimation = R.anim.do_nothing,
                exitAnimation = R.anim.slide_out
            )
        )
    }

    /**
     * productId is null if no box has been posted yet, while boxId always comes from the
     * constructor.
     */
    internal fun goToBoxDetails() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToBoxDetailsScreen(
                boxId = currentBoxId,
                productId = currentBoxLive.value?.productId
            )
        )
    }
}
