/*
 * Static locale and brand tables read by LanguageManager.
 */
package com.norvino.smartboxbeneficiary.system

import com.norvino.smartboxbeneficiary.R
import java.util.Locale

/**
 * Order matters: index 0 is the last fallback in getLocale, and same-language lookups take the
 * first match, so any "de" locale resolves to de_CH.
 */
val languagesLocales = arrayOf(
    Locale("fr", "FR"),
    Locale("it", "IT"),
    Locale("es", "ES"),
    Locale("de", "CH"),
    Locale("fr", "CH"),
    Locale("it", "CH"),
    Locale("da", "DK"),
    Locale("sv", "SE"),
    Locale("en", "IE")
)

const val NORVINO_IRELAND = "SBXIE"
const val NORVINO_DENMARK = "SBXDK"
const val NORVINO_SWEDEN = "SBXSE"

const val NORVINO_SWITZERLAND = "SBXCH"
const val NORVINO_GERMANY = "SBXGE"
const val NORVINO_FRANCE = "SBXFR"
const val NORVINO_SPAIN = "SBXES"
const val NORVINO_ITALY = "SBXIT"

const val BONGO_BELGIUM = "bongoBelgium"
const val BONGO_NETHERLANDS = "bongoNetherlands"

/**
 * Maps each brand key to an uppercase country code.
 */
val languagesByBrand: Map<String, String> = HashMap<String, String>().apply {
    put(NORVINO_FRANCE, "FR")
    put(NORVINO_SPAIN, "ES")
    put(NORVINO_IRELAND, "IE")
    put(NORVINO_ITALY, "IT")
    put(NORVINO_SWITZERLAND, "CH")
    put(NORVINO_GERMANY, "DE")
    put(NORVINO_SWEDEN, "SE")
    put(NORVINO_DENMARK, "DK")
    put(BONGO_BELGIUM, "BE")
    put(BONGO_NETHERLANDS, "NL")
}

/**
 * Keyed by uppercase country, so countries without an entry, such as DE, BE or NL, get null from
 * getFlagResource.
 */
val languageFlags = HashMap<String, Int>().apply {
    put("FR", R.drawable.ic_flag_fr)
    put("IT", R.drawable.ic_flag_it)
    put("ES", R.drawable.ic_flag_es)
    put("CH", R.drawable.ic_flag_ch)
    put("DK", R.drawable.ic_flag_dk)
    put("SE", R.drawable.ic_flag_se)
    put("IE", R.drawable.ic_flag_ie)
}
