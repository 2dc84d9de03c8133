/*
 * Carries the customer's email, optional shipping and billing forms and two flags through an
 * Android Parcel. The parcel constructor reads the fields back in the same order writeToParcel
 * writes them. Before each form an int marker says whether a FormInfo follows.
 */
package com.norvino.beneficiary.feature.checkout.customerDetails

import android.os.Parcel
import android.os.Parcelable

data class CustomerDetailsInfo(
    val email: String,
    val shippingFormInfo: FormInfo?,
    val billingFormInfo: FormInfo? = shippingFormInfo,
    val newsletter: Boolean,
    val shippingIsSameAddress: Boolean
) : Parcelable {
    /**
     * Reads must mirror the write order. A parcel with a null email throws at the !! here. Billing
     * is passed explicitly, so the shipping default does not apply.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() != 0) FormInfo.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) FormInfo.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        // Writes 1 and then the form, or only 0 when it is null; the reader checks this int before
        // creating a FormInfo.
        shippingFormInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        billingFormInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (newsletter) 1 else 0)
        parcel.writeInt(if (shippingIsSameAddress) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomerDetailsInfo> {

        /**
         * Billing is passed as null explicitly, so it does not take the shipping value.
         */
        fun createEmpty() : CustomerDetailsInfo {
            return CustomerDetailsInfo("", null,null,false,false)
        }

        override fun createFromParcel(parcel: Parcel): CustomerDetailsInfo {
            return CustomerDetailsInfo(parcel)
        }

        override fun newArray(size: Int): Array<CustomerDetailsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
