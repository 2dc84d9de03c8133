/*
 * Holds one address form (treatment, names, address, city, optional country locale and province,
 * postal code, phone) and writes it into a Parcel field by field. CustomerDetailsInfo embeds it
 * for both shipping and billing.
 */
package com.norvino.beneficiary.feature.checkout.customerDetails

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

data class FormInfo(
    val preferredTreatment: String,
    val firstName: String,
    val lastName: String,
    val fullAddress: String,
    val city: String,
    val country: Locale? = null,
    val province: String? = null,
    val postalCode: String,
    val phoneNumber: String
): Parcelable {
    /**
     * Reads in the same order as writeToParcel. Only country and province may be null; every other
     * string is forced non-null with !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as Locale?,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preferredTreatment)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(fullAddress)
        parcel.writeString(city)
        // The Locale travels as a Serializable, so a null country is written and read back as
        // null.
        parcel.writeSerializable(country)
        parcel.writeString(province)
        parcel.writeString(postalCode)
        parcel.writeString(phoneNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormInfo> {

        /**
         * Every text field starts empty and province null; only the country can be preset.
         */
        fun createDefault(country: Locale? = null) : FormInfo {
            return FormInfo("", "", "", "", "", country, null, "", "")
        }

        override fun createFromParcel(parcel: Parcel): FormInfo {
            return FormInfo(parcel)
        }

        override fun newArray(size: Int): Array<FormInfo?> {
            return arrayOfNulls(size)
        }
    }
}
