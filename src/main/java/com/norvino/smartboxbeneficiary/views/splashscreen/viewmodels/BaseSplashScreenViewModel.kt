/*
 * Decides where the app goes after the splash screen and reports when the splash screen may move
 * on. It reports readiness once the device is connected and the splash animation has ended.
 * checkDeepLink either routes a link or hands control to the subclass through
 * invalidOrDisabledDeepLink. To route a box or activity link, it loads data through BoxesService,
 * stores the chosen box in mainStore as the current box, then asks navigationBehaviour for the
 * target screen. Any load failure or unusable box sends the user to the homepage with a warning.
 */
package com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.isActive
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.extensions.isUpcoming
import com.norvino.smartboxbeneficiary.extensions.isDeepLinkFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isNativeBookingFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.logPushNotificationSelected
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Single
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.getKoin

/**
 * This class is responsible for the ViewModel relative to all the SplashScreen scenarios.
 * If majority of the behaviour is shared in all the scenarios none or few of these methods will be implemented
 */
abstract class BaseSplashScreenViewModel(
    application: Application,
    protected val linkInfo: DeepLinkInfo?
) : BaseNorvinoBehaviourViewModel(application) {

    protected val connectivityBehaviour = ConnectivityBehaviour()
    private val wasAnimated = MutableLiveData<Boolean>()
    /**
     * Emits true only when both values in the zipped pair are true; if the zipped pair is null the
     * mapped value is null too.
     */
    private val isReadyToProceed: LiveData<Boolean> =
        Transformations.map(zipLiveData(getConnectivityStateLive(), wasAnimated)) { pair ->
            pair?.let { (isConnected, wasAnimated) -> isConnected && wasAnimated }
        }

    private val homeService: BoxesService = NorvinoApplication.instance.getKoin().get()

    /**
     * Subclasses write to this mutable holder, while outside code reads it through the read-only
     * deviceTokenLive.
     */
    protected val deviceTokenLiveData = MutableLiveData<String>()
    val splashWarning = MutableLiveData<String>()

    @JvmField protected val isLoginSuccessful = MutableLiveData<Boolean>()

    fun getIsReadyToProceed(): LiveData<Boolean> = isReadyToProceed

    fun getConnectivityStateLive(): LiveData<Boolean> =
        connectivityBehaviour.connectivityState.distinctUntilChanged()

    fun getIsLoginSuccessful(): LiveData<Boolean> = isLoginSuccessful
    val deviceTokenLive: LiveData<String> get() = deviceTokenLiveData

    init {
        // Starting at false keeps readiness false until updateAnimationEnd runs, even if
        // connectivity is already true.
        wasAnimated.value = false
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun checkAppReady(newState: NorvinoState) {}

    open fun applyLanguage() {}

    open fun callNextScreen() {}

    open fun initialize() {}

    /**
     * An explicit argument takes precedence over the link given to the constructor.
     */
    fun checkDeepLink(deepLinkInfo: DeepLinkInfo? = null) {
        val safeLinkInfo = deepLinkInfo ?: linkInfo

        if (safeLinkInfo != null) {
            // Falls back to the store's state when no current state is held.
            val state = currentState ?: mainStore.state
            // All three conditions must hold; for example, a logged-in user in retail mode, or any
            // user with the remote toggle off, goes to the subclass hook instead.
            if (!state.isInRetailMode() && state.isLoggedIn
                && FirebaseRemoteConfiguration.isDeepLinkFeatureToggleEnabled
            ) {
                executeDeeplink(safeLinkInfo)
            } else {
                invalidOrDisabledDeepLink()
            }
        } else {
            invalidOrDisabledDeepLink()
        }

        // Logged in every branch, including when there is no link, in which case a null type is
        // passed.
        TrackingManager.logPushNotificationSelected(safeLinkInfo?.typeValue)
    }

    private fun executeDeeplink(it: DeepLinkInfo) {
        Log.v(TAG, "Found Deeplink($it)")
        // BringToFront links are routed the same way as invalid or disabled links.
        when (it) {
            is DeepLinkInfo.Homepage -> {
                openHomepage()
            }
            is DeepLinkInfo.BoxDetails -> {
                // Both box link kinds pass the voucher code to goToBox, whose status check chooses
                // the screen.
                goToBox(it.voucherCode)
            }
            is DeepLinkInfo.BoxUpcoming -> {
                goToBox(it.voucherCode)
            }
            is DeepLinkInfo.ActivityDetails -> {
                goToActivityDetails(it.productId, it.activityId)
            }
            is DeepLinkInfo.BringToFront -> {
                invalidOrDisabledDeepLink()
            }
        }
    }

    /**
     * Each subclass chooses what happens when there is no usable link;
     * DeepLinkSplashScreenViewModel goes back one screen.
     */
    abstract fun invalidOrDisabledDeepLink()

    protected fun showInvalidBox() {
        openHomepage("Invalid box")
    }

    fun updateAnimationEnd() {
        wasAnimated.value = true
    }

    protected fun openHomepage(warningText: String? = null) {
        Log.v(TAG, "Go To Homepage")

        // A null warning opens the homepage with no error; showInvalidBox and showInvalidActivity
        // pass their own text.
        navigationBehaviour.postGoToScreen(ScreenEvent.GoToHomepageScreen(error = warningText))
    }

    protected fun openBoxDetails(box: Box) {
        Log.v(TAG, "Open BoxDetails")
        // The old stay-box screen is used only when isBooked is exactly false, so a null value
        // takes the else branch; a stay box with isBooked false and native booking off goes to the
        // old screen.
        if (box.isStayBox() && box.isBooked == false && !FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled) {
            // Both branches store the box as current before navigating.
            mainStore.dispatch(BoxesActions.UpdateCurrentBox(box))
            navigationBehaviour.goToScreen(ScreenEvent.GoToOldStayBoxDetailsScreen(box.id))
        } else {
            mainStore.dispatch(BoxesActions.UpdateCurrentBox(box))
            navigationBehaviour.goToScreen(ScreenEvent.GoToBoxDetailsScreen(box.id, box.productId))
        }
    }

    open fun goToBox(productId: String) {
        // The subscription is added to disposables; a failed fetch also ends in showInvalidBox.
        homeService.retrieveBox(productId).subscribe(
            { box ->
                when {
                    // Upcoming is checked first, so a box reporting both upcoming and active opens
                    // the upcoming screen.
                    box.isUpcoming() -> openBoxUpcoming(box)
                    box.isActive() -> openBoxDetails(box)
                    else -> {
                        Log.v(
                            TAG,
                            "Box is neither active(${box.isActive()}) or " +
                                "upcoming(${box.isUpcoming()}))"
                        )
                        showInvalidBox()
                    }
                }
            },
            {
                Log.v(TAG, "There was an error in goToBox($productId)", it)
                showInvalidBox()
            }
        ).addTo(disposables)
    }

    protected fun openBoxUpcoming(box: Box) {
        Log.v(TAG, "Open BoxUpcoming")

        mainStore.dispatch(BoxesActions.UpdateCurrentBox(box))
        navigationBehaviour.goToScreen(ScreenEvent.GoToUpcomingExperienceDetailsScreen(box.id))
    }

    open fun goToActivityDetails(productId: String, activityId: String) {
        Log.v(TAG, "Go To ActivityDetails")

        // Loads all boxes, keeps the first one whose id equals productId and that is active, then
        // fetches its details and pairs them with activityId.
        homeService.retrieveBoxes().flatMap { boxList ->
            Log.v(TAG, "ActivityDetails boxList($boxList)")
            // First we get the current box
            val box = boxList.firstOrNull { it.id == productId && it.isActive() }
            Log.v(TAG, "ActivityDetails box($box, $activityId)")
            // When no box matches, an error is emitted, so the error handler below opens the
            // homepage with "Invalid activity".
            if (box != null) {
                // Then we get the details for it
                homeService.retrieveBoxDetail(box).map { detailedBox -> detailedBox to activityId }
            } else {
                // Show failure
                Single.error<Pair<Box, String>>(RuntimeException("Box not found"))
            }
        }.subscribe(
            {
                Log.v(TAG, "ActivityDetails(${it.first.id})(${it.second})")

                openActivityDetails(it.first, it.second)
            },
            {
                Log.v(
                    TAG,
                    "There was a problem going to box upcoming, going to homescreen instead",
                    it
                )
                showInvalidActivity()
            }
        ).addTo(disposables)
    }

    private fun showInvalidActivity() {
        openHomepage("Invalid activity")
    }

    protected fun openActivityDetails(box: Box, activityId: String) {
        Log.v(TAG, "Open ActivityDetails")

        mainStore.dispatch(BoxesActions.UpdateCurrentBox(box))
        // The target is built from the detailed box's id and productId plus the requested
        // activityId, and the box date is passed along.
        navigationBehaviour.postGoToScreen(
            ScreenEvent.GoToActivityDetailsScreen(
                FullActivityId(box.id, box.productId, activityId),
                box.date
            )
        )
    }

    companion object {
        private const val TAG = "BaseSplashScreenViewModel"

        const val REMOTE_CONFIG_TIMEOUT = 3000L

        const val FIRST_LANGUAGE_INDEX = 0

        const val RETAIL_FIELD_URN = "urn"
        const val RETAIL_FIELD_CLI = "cli"
        const val RETAIL_FIELD_NAME = "name"
    }
}
