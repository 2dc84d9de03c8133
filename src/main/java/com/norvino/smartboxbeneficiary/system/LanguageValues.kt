/*
 * Lowercase two-letter codes, mixing language codes such as "es" with country codes such as "ch".
 */
package com.norvino.smartboxbeneficiary.system

object LanguageValues {
    const val SPAIN_LANGUAGE_CODE = "es"
    const val FRANCE_LANGUAGE_CODE = "fr"
    const val SWITZERLAND_LANGUAGE_CODE = "ch"
    const val IRELAND_LANGUAGE_CODE = "ie"
    const val DENMARK_LANGUAGE_CODE = "dk"
    const val SWEDEN_LANGUAGE_CODE = "se"
    const val ITALY_LANGUAGE_CODE = "it"
}
