/*
 * Screen model for the map of one activity's partner, built from a box id, the activity, its
 * partner and a product id. Several LiveData sources (info, map availability, touch flag, zoom)
 * are zipped into what the view needs to draw the map and title. Calling the partner runs
 * tracking, store update, call flag and dialing in a fixed order. Store updates feed the
 * retail-mode flag, and connectivity comes from a behaviour registered at construction.
 */
package com.norvino.smartboxbeneficiary.views.activitymap.viewmodels

import android.app.Application
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.logPartnerCallClick
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

class ActivityMapViewModel(application: Application,
                           val boxId: String,
                           val activityId: String?,
                           val activityName: String,
                           val partner: Partner?,
                           val productId: String?) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Has no starting value; it only becomes true through mapAvailable(), and until then the map
     * output below is null.
     */
    private val isMapAvailable = MutableLiveData<Boolean>()
    private var isMapTouchEnabled = MutableLiveData<Boolean>().apply { value = true }
    private val isDirectionsReady = MutableLiveData<Boolean>().apply { value = false }

    val isInRetailMode = MutableLiveData<Boolean>()

    /**
     * Holds the constructor's activity id, name and partner as one value, so the title and map
     * streams share one source.
     */
    val info = MutableLiveData<Triple<String?, String, Partner?>>().apply {
        value = Triple(activityId, activityName, partner)
    }

    val isOnCall = MutableLiveData<Boolean>()
    /**
     * Starts at 16, which is the zoom the map output carries until something sets another value.
     */
    val zoomLevel = MutableLiveData<Float>().apply { value = 16f }


    /**
     * When the map is available, emits ((activityName, partner), isMapTouchEnabled, zoom); for
     * example with the defaults that is ((name, partner), true, 16f). When the map is not
     * available it emits null.
     */
    val informationToShowOnMap = Transformations.map(info.zipLiveData(isMapAvailable, isMapTouchEnabled,
            zoomLevel)) { (info, showMap, isMapSmall, zoomLevel) ->
        if (showMap) Triple(info.second to info.third, isMapSmall, zoomLevel) else null
    }


    /**
     * Created as a field and registered in init, so connectivityState is tracked for the life of
     * this view model.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()

    init {
        addBehaviour(connectivityBehaviour)
    }

    fun mapAvailable() {
        isMapAvailable.value = true
    }

    /**
     * Tracking and the called-activity update run before the call flag is set and the dialer
     * opens.
     */
    fun callPartner() {
        sendTrackingCallEvent()
        updateCalledActivities()
        setIsCallingValue(true)
        dialNumber()
    }

    private fun sendTrackingCallEvent() {
        // No tracking event is sent without an activity id; a missing partner id or product id is
        // sent as an empty string.
        activityId?.also { actId ->
            TrackingManager.logPartnerCallClick(boxId, partner?.id
                    ?: "",
                    productId
                            ?: "",
                    actId)
        }
    }

    private fun updateCalledActivities() {
        // Uses the store's current activity id rather than this screen's activityId, and
        // dispatches nothing when it is null.
        mainStore.state.boxes.currentActivityId?.let {
            mainStore.dispatch(BoxesActions.UpdateCalledActivities(it))
        }
    }

    fun setIsCallingValue(isInACall: Boolean) {
        isOnCall.value = isInACall
    }

    private fun dialNumber() {
        // A partner without a phone number leaves the dialer unopened, even though isOnCall was
        // already set to true.
        partner?.phoneNumber?.let { number ->
            Utils.dialNumber(applicationContext, number)
        }
    }

    private fun updateRetailMode(state: NorvinoState) {
        // postValue is used so this can run off the main thread; the value is delivered on the
        // main thread later.
        isInRetailMode.postValue(state.authentication.isRetailMode)
    }

    /**
     * Retail mode is refreshed before the base class handles the new state.
     */
    override fun updateState(newState: NorvinoState) {
        Log.v(TAG, "updateState ${newState.boxes.currentBox}")
        updateRetailMode(newState)
        super.updateState(newState)
    }

    fun goToBoxPass() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(boxId))
    }

    /**
     * Pairs the screen info with the retail-mode flag for the title area.
     */
    fun getScreenInfo(): LiveData<Pair<Triple<String?, String, Partner?>, Boolean>> {
        return info.zipLiveData(isInRetailMode)

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    fun navigateToGoogleMapDirections() {
        // Builds a directions URL whose destination is the partner's latitude,longitude and hands
        // it to navigation; with no partner nothing happens.
        partner?.let { partner: Partner ->
            val gmmIntentUri =
                    Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${partner.latitude},${partner.longitude}")
            navigationBehaviour.goToScreen(ScreenEvent.GoToActionViewBrowser(gmmIntentUri))
        }
    }

    fun backPressed() {
        goBackOneScreen()
    }


    fun getConnectivityStateLive() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    companion object {
        private const val TAG = "ActivityMapViewModel"
    }
}
