/*
 * Wraps Play services location access in one process-wide object. link builds a GoogleApiClient
 * tied to the activity only if Play services is usable, and asks the user to fix location settings
 * when they block high-accuracy use. getLocation returns the location as an RxJava Single, reusing
 * the cached fix unless refresh is set and caching each fresh fix. disconnectApiClient tears the
 * client down and clears it, but the cached fix survives.
 */
package com.norvino.smartboxbeneficiary.system

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.IntentSender
import android.location.Location
import android.os.Bundle

import androidx.annotation.MainThread
import androidx.annotation.RequiresPermission
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single

object LocationManager : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes for the Play services error dialog and the settings resolution; their results
     * come back through the calling activity's onActivityResult.
     */
    private const val PLAY_SERVICES_REQUEST = 1000
    private const val REQUEST_CHECK_SETTINGS = 2000
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Last fix seen by getLocation; later calls read it, and nothing here ever clears it.
     */
    private var mLastLocation: Location? = null

    fun link(activity: FragmentActivity) {
        if (checkPlayServices(activity)) {
            buildGoogleApiClient(activity)
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it shows the error dialog if
     * the user can resolve the error and returns false, so link builds no client.
     */
    private fun checkPlayServices(activity: Activity): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_REQUEST)?.show()
            }
            return false
        }
        return true
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
    fun getLocation(activity: Activity?, refresh: Boolean = false): Single<Location> {
        // The body runs on each subscription, so the cache is read then and not when getLocation
        // is called. A cached fix with refresh false is emitted at once; otherwise the fused
        // provider's last location is asked for, and a null answer fails the Single.
        return Single.create<Location> { locationEmitter ->

            mLastLocation?.let {
                if (!refresh) {
                    Log.d("LocationManager", "LAST KNOWN LOC -> $it")
                    locationEmitter.onSuccess(it)
                } else {
                    // If refresh is true but activity is null, this let yields null, so the elvis
                    // chain falls through to the final run and the Single fails with the
                    // missing-activity error.
                    activity?.let { oldActivity ->
                        LocationServices.getFusedLocationProviderClient(oldActivity)
                                .lastLocation
                                .addOnSuccessListener { location ->
                                    location?.let {
                                        Log.d("LocationManager", ">>> LAST LOC -> $location")
                                        mLastLocation = location
                                        locationEmitter.onSuccess(it)
                                    } ?: locationEmitter.onError(Exception("Unable to fetch the location"))
                                }
                                .addOnFailureListener { e -> locationEmitter.onError(e) }
                    }
                }
            } ?: activity?.let {
                LocationServices.getFusedLocationProviderClient(it)
                        .lastLocation
                        .addOnSuccessListener { location ->
                            location?.let {
                                Log.d("LocationManager", ">>> LAST LOC -> $location")
                                mLastLocation = location
                                locationEmitter.onSuccess(it)
                            } ?: locationEmitter.onError(Exception("Unable to fetch the location"))
                        }
                        .addOnFailureListener { e -> locationEmitter.onError(e) }
            } ?: run {
                locationEmitter.onError(Exception("Need an activity to fetch the location"))
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun buildGoogleApiClient(activity: FragmentActivity) {
        // enableAutoManage ties the client to the activity's lifecycle; calling this again on the
        // same activity without stopAutoManage first makes the library throw.
        mGoogleApiClient = GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()

        mGoogleApiClient?.connect()

        // Used only for the settings check below, not for location updates; intervals are in
        // milliseconds, so 10 s normally and 5 s at the fastest.
        val locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val locationsettingsrequest = builder.build()

        // The result arrives asynchronously; on RESOLUTION_REQUIRED the system dialog starts and
        // the user's answer returns to the activity under REQUEST_CHECK_SETTINGS.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient!!, locationsettingsrequest).setResultCallback { locationsettingsresult ->
            val status = locationsettingsresult.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                } catch (e: IntentSender.SendIntentException) {

                }
            }
        }
    }

    fun connectApiClient() {
        mGoogleApiClient?.connect()
    }

    fun getGoogleApiCLient(): GoogleApiClient? {
        return mGoogleApiClient
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onConnectionSuspended(i: Int) {
        // Reconnects right away after a suspension.
        connectApiClient()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    /**
     * Listeners are removed first so this object gets no more callbacks, then auto-management
     * stops; nulling the field makes connectApiClient a no-op until link runs again.
     */
    @MainThread
    fun disconnectApiClient(activity: FragmentActivity) {
        //UNREGISTER CONN CALLBACKS
        mGoogleApiClient?.unregisterConnectionCallbacks(this)
        mGoogleApiClient?.unregisterConnectionFailedListener(this)
        //STOP AUTO MANAGE
        mGoogleApiClient?.stopAutoManage(activity)
        //DISCONNECT
        if (mGoogleApiClient?.isConnected == true) {
            mGoogleApiClient?.disconnect()
        }
        //NULL
        mGoogleApiClient = null
    }
}
