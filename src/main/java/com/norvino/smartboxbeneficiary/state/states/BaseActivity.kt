/*
 * Parcelable base for activity records with an id, an optional index and coordinates, and a status
 * that defaults to PRELOADED. Equality and hashing use only the id and the runtime class.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import kotlinx.android.parcel.Parcelize

@Parcelize
open class BaseActivity(
    open val id: String,
    open val index: Int? = null,
    open val coordinates: Coordinates? = null,
    open val status: Activity.Status = Activity.Status.PRELOADED
) : Parcelable {

    /**
     * Computed on each access. It returns null unless both latitude and longitude are present.
     */
    val coords: LatLng?
        get() = if (coordinates?.latitude != null && coordinates?.longitude != null) {
            LatLng(coordinates!!.latitude!!.toDouble(), coordinates!!.longitude!!.toDouble())
        } else null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires identical runtime classes, so a subclass instance never equals a plain
        // BaseActivity with the same id.
        if (javaClass != other?.javaClass) return false

        other as BaseActivity

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
