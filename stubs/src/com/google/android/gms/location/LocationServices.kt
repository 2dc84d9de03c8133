// Stands in for Google Play services location's LocationServices (com.google.android.gms.location):
// the served play-services-location reaches the location through the Google Play services app, which
// does not exist here. Its other classes (LocationRequest, SettingsApi, ...) stay the served ones.
package com.google.android.gms.location

import android.app.Activity
import android.location.LocationManager
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status

object LocationServices {

    /**
     * The API key handed to GoogleApiClient.Builder.addApi; no client is ever built for it here.
     */
    @JvmField
    val API: Api<Api.ApiOptions.NoOptions> = Api(
        "LocationServices.API",
        object : Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {},
        Api.ClientKey()
    )

    /**
     * The settings are met when the device's LocationManager has an enabled provider; otherwise a
     * resolution is required (none is offered).
     */
    @JvmField
    val SettingsApi: SettingsApi = object : SettingsApi {
        override fun checkLocationSettings(
            client: GoogleApiClient,
            request: LocationSettingsRequest
        ): PendingResult<LocationSettingsResult> {
            val manager = client.context.getSystemService(LocationManager::class.java)
            val enabled = manager?.getProviders(true)?.isNotEmpty() == true
            val status = Status(if (enabled) LocationSettingsStatusCodes.SUCCESS else LocationSettingsStatusCodes.RESOLUTION_REQUIRED)
            return PendingResults.immediatePendingResult(LocationSettingsResult(status, null))
        }
    }

    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
        FusedLocationProviderClient(activity.applicationContext)
}
