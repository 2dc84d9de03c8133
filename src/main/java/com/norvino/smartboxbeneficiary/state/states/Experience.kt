/*
 * Parcelable experience entry with a nullable id, whose Type defaults to COMPONENT unless set to
 * INFO or SEPARATOR.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Experience(
        val id: String?,
        val name: String,
        val type: Type = Type.COMPONENT
): Parcelable {
    enum class Type { COMPONENT, INFO, SEPARATOR }
}
