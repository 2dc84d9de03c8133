/*
 * Builds a "Country - Language" label, with both names shown in the locale's own language and the
 * language name capitalized.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import java.util.Locale

fun Locale.getContryLanguage(): String {

    val countryName = this.getDisplayCountry( this)
    val langName = this.getDisplayLanguage( this)

    return "$countryName - ${langName.capitalize()}"
}
