/*
 * Converts a Maps LatLng to a Location holding just its latitude and longitude.
 */
package com.norvino.smartboxbeneficiary.extensions.models.platform

import android.location.Location

import com.google.android.gms.maps.model.LatLng

fun LatLng.toLocation(): Location = Location("").apply {
    latitude = this@toLocation.latitude
    longitude = this@toLocation.longitude
}
