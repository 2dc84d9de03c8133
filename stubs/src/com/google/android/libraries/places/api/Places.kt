// Stands in for Places' Places entry point (com.google.android.libraries.places.api): the served Places
// versions no longer have initialize(Context, String) and the old request API.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

/**
 * Places are looked up in stubs/data/places.json (folder set by the system property
 * "stubs.data"), not on a server, so the API key is not checked.
 */
object Places {

    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(initialized) { "Places must be initialized first." }
        return LocalPlacesClient.instance
    }
}
