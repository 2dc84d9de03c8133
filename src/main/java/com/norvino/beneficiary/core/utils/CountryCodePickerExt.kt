package com.norvino.beneficiary.core.utils

import com.hbb20.CountryCodePicker

/** The picker's dialog lists each country with its flag and phone code, and can be searched. */
fun CountryCodePicker.configure() {
    setCcpDialogShowPhoneCode(true)
    setCcpDialogShowFlag(true)
    setSearchAllowed(true)
}
