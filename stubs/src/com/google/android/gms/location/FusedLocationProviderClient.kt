// Stands in for Google Play services location's FusedLocationProviderClient
// (com.google.android.gms.location): instead of the Google Play services app, which does not exist
// here, it asks the device's own LocationManager for its last known location.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /**
     * The newest last known location among the enabled providers, or null when none has one.
     */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() {
            val manager = context.getSystemService(LocationManager::class.java)
            val newest = manager?.getProviders(true)
                ?.mapNotNull { manager.getLastKnownLocation(it) }
                ?.maxByOrNull { it.time }
            return Tasks.forResult(newest)
        }
}
