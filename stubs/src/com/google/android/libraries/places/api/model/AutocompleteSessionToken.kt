// Stands in for Places' AutocompleteSessionToken (com.google.android.libraries.places.api.model), part
// of the old Places API the served versions no longer have.
package com.google.android.libraries.places.api.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * Ties an autocomplete request to the fetch-place request that follows it.
 */
class AutocompleteSessionToken private constructor(private val id: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun toString(): String = id

    companion object {
        @JvmStatic
        fun newInstance(): AutocompleteSessionToken = AutocompleteSessionToken(UUID.randomUUID().toString())

        @JvmField
        val CREATOR = object : Parcelable.Creator<AutocompleteSessionToken> {
            override fun createFromParcel(source: Parcel): AutocompleteSessionToken =
                    AutocompleteSessionToken(source.readString() ?: "")

            override fun newArray(size: Int): Array<AutocompleteSessionToken?> = arrayOfNulls(size)
        }
    }
}
