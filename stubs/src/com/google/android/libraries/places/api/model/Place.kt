// Stands in for Places' Place (com.google.android.libraries.places.api.model), part of the old Places
// API the served versions no longer have.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * A place as a fetch-place request returns it: a field not asked for is null.
 */
class Place internal constructor(
        val id: String?,
        val name: String?,
        val latLng: LatLng?,
        val viewport: LatLngBounds?
) {

    enum class Field {
        ID,
        NAME,
        LAT_LNG,
        VIEWPORT
    }

    override fun toString(): String = "Place{id=$id, name=$name, latLng=$latLng, viewport=$viewport}"
}
