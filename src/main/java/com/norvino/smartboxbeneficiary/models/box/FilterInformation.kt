/*
 * Holds search filter criteria (term, name, location and radius) as a parcelable value stamped
 * with its creation time. The copy method lays non-null arguments over the current values, so it
 * can never clear a field back to null. The equals and hashCode methods use only the four
 * criteria, so filters created at different times can still compare equal. When two filters
 * compete, getLatestFilterInformation decides between them through FilterInformationComparator.
 */
package com.norvino.smartboxbeneficiary.models.box

import android.location.Location
import android.os.Parcelable
import com.norvino.smartboxbeneficiary.extensions.models.FilterInformationComparator
import kotlinx.android.parcel.Parcelize

@Parcelize
class FilterInformation(
    val searchTerm: String? = null,
    val name: String? = null,
    val coordinates: Location? = null,
    val radius: String? = null,
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable {

    // Null arguments keep the current values
    fun copy(
        searchTerm: String? = null,
        name: String? = null,
        coordinates: Location? = null,
        radius: String? = null,
        updateTimestamp: Boolean = false
    ) = FilterInformation(
        searchTerm ?: this.searchTerm,
        name ?: this.name,
        coordinates ?: this.coordinates,
        radius ?: this.radius,
        if (updateTimestamp) System.currentTimeMillis() else this.timestamp
    )

    // The timestamp takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterInformation

        if (searchTerm != other.searchTerm) return false
        if (name != other.name) return false
        if (coordinates != other.coordinates) return false
        if (radius != other.radius) return false

        return true
    }

    /**
     * Combines the same four fields that equals checks, with each null counting as 0 and a
     * multiplier of 31, so filters that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = searchTerm?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (coordinates?.hashCode() ?: 0)
        result = 31 * result + (radius?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FilterInformation(searchTerm=$searchTerm, name=$name, coordinates=$coordinates, radius=$radius, timestamp=$timestamp)"
    }

    companion object {
        fun getLatestFilterInformation(first: FilterInformation, second: FilterInformation): FilterInformation {
            // Returns first only when the comparator ranks it strictly higher, so ties go to
            // second.
            return if (FilterInformationComparator.compare(first, second) > 0) first else second
        }
    }
}
