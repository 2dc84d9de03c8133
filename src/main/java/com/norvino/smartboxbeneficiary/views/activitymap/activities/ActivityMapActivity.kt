/*
 * Shows one partner's location on a Google map, together with its name, address, call button and
 * directions button, all driven by ActivityMapViewModel. onCreate lays out the toolbar and map
 * fragment, then subscribes to three live values from the model. Screen info binds the partner and
 * asks for the map asynchronously. When the map arrives it is stored and the model is told through
 * mapAvailable, and informationToShowOnMap can then place a marker and move the camera. Navigation
 * events from the model come back through the behaviour factory, which either opens the box pass
 * or performs the base back action.
 */
package com.norvino.smartboxbeneficiary.views.activitymap.activities

import android.os.Bundle
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.models.getAddress
import com.norvino.smartboxbeneficiary.extensions.models.getMapCoordinates
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quintuple
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.activitymap.viewmodels.ActivityMapViewModel
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import kotlinx.android.synthetic.main.activity_activities_map.*

class ActivityMapActivity :
    BaseNorvinoBehaviourActivity<ActivityMapViewModel>() {

    // region properties
    private lateinit var mapFragment: SupportMapFragment
    // Stays null until the getMapAsync callback stores it in setupMap, and is nulled again in
    // onDestroy. Map updates that are observed while it is null are skipped.
    private var googleMap: GoogleMap? = null

    companion object {
        const val ACTIVITY_ID_KEY = "ActivityMapActivity.ACTIVITY_ID"
        const val ACTIVITY_NAME_KEY = "ActivityMapActivity.ACTIVITY_NAME"
        const val PARTNER_KEY = "ActivityMapActivity.PARTNER_KEY"
        const val BOX_ID_KEY = "ActivityMapActivity.BOX_ID"
        const val PRODUCT_ID_KEY = "ActivityMapActivity.PRODUCT_ID_KEY"
        /**
         * A location of (0,0) is treated as no location: areCoordinatesValid compares against it,
         * so a partner whose coordinates are exactly 0,0 gets no marker or camera move.
         */
        private val invalidLocation = LatLng(0.0, 0.0)
        private const val TAG = "ActivityMapActivity"
    }

    // endregion

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities_map)
        initLayout()
        initObservables()
    }

    override fun onResume() {
        super.onResume()
        // When the base activity's rebooted flag is set, neither the call check nor the call
        // button re-enable below runs.
        if (rebooted) return
        model.apply {
            // If isOnCall is true on resume, the flag is cleared before goToBoxPass, so a later
            // resume does not navigate a second time.
            isOnCall.value?.let { isOnCall ->
                Log.v(TAG, "isOnCall $isOnCall")
                if (isOnCall) {
                    setIsCallingValue(false)
                    goToBoxPass()
                }

            }
            // Re-enables the call button that its click handler disabled before calling the
            // partner.
            activity_map_call.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
        googleMap?.clear()
        googleMap = null
    }

    // endregion

    // region initViews
    private fun initLayout() {
        initToolbar()
        initMapFragment()
    }

    private fun initToolbar() {
        setSupportActionBar(activity_map_toolbar)
        supportActionBar?.apply {
            setupToolbarBackButton(Style.LIGHT)
        }
        supportActionBar?.title = ""
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // The window flags above let the layout draw behind the system bars. This listener
        // re-anchors the toolbar top to the parent with a margin equal to the top system inset, so
        // a 24 px status bar puts the toolbar 24 px down. The insets are returned unconsumed.
        activity_map_container.setOnApplyWindowInsetsListener { _, insets ->
            if (insets.hasSystemWindowInsets()) {
                ConstraintSet().apply {
                    clone(activity_map_container)
                    connect(
                        activity_map_toolbar.id,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                        insets.systemWindowInsetTop
                    )
                    applyTo(activity_map_container)
                }
            }
            insets
        }
    }

    private fun initMapFragment() {
        (supportFragmentManager.findFragmentById(R.id.activity_map_map) as? SupportMapFragment)?.let {
            // Assigned only when the found fragment is a SupportMapFragment; bindInfo reads it
            // through lateinit.
            mapFragment = it
        }
    }
    // endregion

    // region initObservables
    private fun initObservables() {

        model.apply {
            getScreenInfo().observe(this@ActivityMapActivity, Observer { it ->
                it?.let {
                    // The screen info is a pair of data and retail mode, and the partner is the
                    // third component of data. A null partner leaves the screen unbound.
                    val (data, isInRetailMode) = it
                    val (_, _, partner) = data
                    partner?.let { bindInfo(it, isInRetailMode) }
                }
            })

            informationToShowOnMap.observe(this@ActivityMapActivity, Observer {
                Log.v(TAG, "initObservables observe informationToShowOnMap $it")
                multipleLet(googleMap, it) { googleMap, info ->
                    val (activityInfo, isInRetailMode, zoomLevel) = info
                    // The retail flag doubles as the gesture switch: gestures are enabled in
                    // retail mode and disabled otherwise.
                    updateTouchEnabledOnMap(googleMap, isInRetailMode)
                    // activityInfo pairs the activity name with the partner, and the map is only
                    // updated when the partner is present.
                    multipleLet(activityInfo, activityInfo.second) { (activityName, _), partner ->
                        updateMap(googleMap, partner, activityName, isInRetailMode, zoomLevel)
                    }
                }
            })

            // Keeps the directions button enabled only while the connectivity state reports
            // online.
            getConnectivityStateLive().observe(this@ActivityMapActivity, Observer {
                it?.let { isOnline ->
                    activity_map_directions.isEnabled = isOnline
                }
            })
        }

    }
    // endregion

    // region mapStuff
    internal fun updateTouchEnabledOnMap(googleMap: GoogleMap, mapTouchEnabled: Boolean) {
        googleMap.uiSettings.setAllGesturesEnabled(mapTouchEnabled)
    }

    internal fun updateMap(googleMap: GoogleMap, partner: Partner, activityName: String, touchEnabled: Boolean, zoomLevel: Float) {
        val defaultMarker: BitmapDescriptor = Utils.getBitmapDescriptor(applicationContext, R.drawable.ic_location_pin)
        val coordinates = partner.getMapCoordinates()

        if (areCoordinatesValid(coordinates)) {
            googleMap.addMarker(
                MarkerOptions().position(coordinates)
                    .icon(defaultMarker)
                    .title(activityName)
            )
            // Jumps the camera, without animation, to centre on the partner at the given zoom
            // level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, zoomLevel))
        }
    }

    private fun areCoordinatesValid(coordinates: LatLng) =
        coordinates != invalidLocation

    //endregion

    // region initBindings
    private fun bindInfo(partner: Partner, isInRetailMode: Boolean) {
        Log.v(TAG, "bindActivity $partner")
        // Called each time screen info is bound. The callback stores the map before calling
        // mapAvailable, so any map update triggered afterwards finds googleMap set.
        mapFragment.getMapAsync {
            it.apply {
                setupMap(it)
                model.mapAvailable()
            }
        }

        activity_map_partner_name.text = partner.name

        activity_map_partner_address.text = partner.getAddress()

        activity_map_call.bindThrottledTouch {
            // Disabling the button at once blocks a second call until onResume enables it again.
            it.isEnabled = false
            model.callPartner()
        }

        activity_map_directions.bindThrottledTouch {
            Log.v(TAG, "directions ready observed $partner")
            model.navigateToGoogleMapDirections()
        }

        activity_map_fab.bindThrottledTouch {
            model.apply {
                // Re-centres on the partner at the model's current zoom level. It does nothing
                // when the zoom has no value or the map is not ready.
                zoomLevel.value?.let {
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(partner.getMapCoordinates(), it))
                }
            }
        }

        // The bottom bar is shown only when the device configuration reports an on-screen
        // navigation bar.
        activity_map_bottombar.setVisibilityOrGone(hasNavBar())

        // Shown only outside retail mode and with a non-blank phone number. A null number, a blank
        // one like " ", or retail mode all hide the button.
        activity_map_call.setVisibilityOrGone(if (!isInRetailMode) partner.phoneNumber?.isNotBlank() ?: false else false)
    }



    private fun setupMap(googleMap: GoogleMap) {
        this.googleMap = googleMap
    }
    //endregion

    private fun hasNavBar(): Boolean {
        // Looks up the framework boolean resource by name. An id of 0 means it was not found, and
        // the method then answers false.
        val id: Int = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    override fun onBackPressed() {
        // Back is routed to the model, and the actual back navigation happens when the model emits
        // GoBackOneScreen.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // Returning true marks an event as handled here, and any other event returns false.
        return ConnectivityBehaviourFactory(this) { screenEvent: ScreenEvent ->
            when (screenEvent) {
                is ScreenEvent.GoToBoxPassScreen -> {
                    OpenBoxPassCommand(this, screenEvent.boxId).navigate()
                    true
                }
                is ScreenEvent.GoBackOneScreen -> {
                    // Goes back through the base handling, bypassing the model.
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }
    }

    // region vm
    override fun createViewModel(): ActivityMapViewModel {
        // Intent extras are read only when the view model is created. The Quintuple order is box
        // id, activity id, activity name, partner, product id.
        val (boxId, activityId, activityName, partner, productId) = readBundle()
        // ViewModelProviders returns the existing instance for this activity when there is one, so
        // the factory lambda runs only for the first creation.
        return ViewModelProviders.of(this, BaseViewModelFactory {
            ActivityMapViewModel(application, boxId, activityId, activityName, partner, productId)
        }).get(ActivityMapViewModel::class.java)
    }
    // endregion

    private fun readBundle(): Quintuple<String, String, String, Partner?, String?> {
        val boxId = intent.getStringExtra(BOX_ID_KEY)
        val activityId = intent.getStringExtra(ACTIVITY_ID_KEY)
        val activityName = intent.getStringExtra(ACTIVITY_NAME_KEY)
        // The partner and the product id are typed nullable, and the three string ids are passed
        // on as non-null.
        val partner: Partner? = intent.getParcelableExtra(PARTNER_KEY)
        val productId = intent.getStringExtra(PRODUCT_ID_KEY)

        return Quintuple(boxId, activityId, activityName, partner, productId)
    }
}
