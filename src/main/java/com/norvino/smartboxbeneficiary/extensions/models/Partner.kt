/*
 * Builds address lines and a map position from a nullable Partner. Each address helper appends a
 * different subset of name, street, city, postal code and region through appendWithSeparator with
 * ", " as separator. A null Partner yields an empty string, and a missing latitude or longitude
 * becomes 0.0.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import android.os.Build
import android.telephony.PhoneNumberUtils
import com.google.android.gms.maps.model.LatLng
import com.norvino.smartboxbeneficiary.extensions.platform.appendWithSeparator
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.system.LanguageManager

fun Partner?.getMapCoordinates(): LatLng {
    // Each axis defaults separately. For example, a partner with a latitude but no longitude maps
    // to LatLng(latitude, 0.0).
    return LatLng(this?.latitude?.toDouble() ?: 0.0, this?.longitude?.toDouble() ?: 0.0)
}

fun Partner?.getShortAddress(): String {
    return this?.run {
        val address = StringBuilder()

        // Street, city and region only; the postal code appears in getAddress and getFullAddress
        // but not here.
        address.appendWithSeparator(this.address, ", ")
        address.appendWithSeparator(this.city, ", ")
        address.appendWithSeparator(this.regionName, ", ")

        return@run address.toString()
    } ?: ""
}

fun Partner?.getAddress(): String {
    return this?.run {
        val address = StringBuilder()

        address.appendWithSeparator(this.address, ", ")
        address.appendWithSeparator(this.city, ", ")
        address.appendWithSeparator(this.postalCode, ", ")
        address.appendWithSeparator(this.regionName, ", ")

        return@run address.toString()
    } ?: ""
}

fun Partner?.getFullAddress(): String {
    return this?.run {
        val address = StringBuilder()

        // The partner name leads, so this is the only variant that identifies the venue as well as
        // its location.
        address.appendWithSeparator(this.name, ", ")
        address.appendWithSeparator(this.address, ", ")
        address.appendWithSeparator(this.city, ", ")
        address.appendWithSeparator(this.postalCode, ", ")
        address.appendWithSeparator(this.regionName, ", ")

        return@run address.toString()
    } ?: ""
}

/**
 * City and region only, for a coarse location line without street or postal code.
 */
fun Partner?.getRegion(): String {
    return this?.run {
        val address = StringBuilder()

        address.appendWithSeparator(this.city, ", ")
        address.appendWithSeparator(this.regionName, ", ")

        return@run address.toString()
    } ?: ""
}

fun Partner.getFormattedPhoneNumber(): String =
    // From Lollipop on, format for the selected location; older versions use the default formatting
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // LanguageManager.location is passed as the default country ISO code for numbers without a
        // country prefix.
        PhoneNumberUtils.formatNumber(phoneNumber, LanguageManager.location) ?: phoneNumber.orEmpty()
    } else {
        PhoneNumberUtils.formatNumber(phoneNumber)
    }
