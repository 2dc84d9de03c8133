/*
 * Holds a partner's optional contact, address and coordinate fields as a parcelable value that can
 * be combined with another partner.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Partner(
        val id: String? = null,
        val name: String? = null,
        val address: String? = null,
        val city: String? = null,
        val postalCode: String? = null,
        val regionName: String? = null,
        val phoneNumber: String? = null,
        val longitude: BigDecimal? = null,
        val latitude: BigDecimal? = null
) : Parcelable{
    /**
     * Each non-null field of other replaces this one's, and each null keeps the current value, so
     * a null other yields an equal copy.
     */
    fun merge(other: Partner?) = copy(
            other?.id ?: id,
            other?.name ?: name,
            other?.address ?: address,
            other?.city ?: city,
            other?.postalCode ?: postalCode,
            other?.regionName ?: regionName,
            other?.phoneNumber ?: phoneNumber,
            other?.longitude ?: longitude,
            other?.latitude ?: latitude
    )
}
