/*
 * Holds ten supported locales and a table of flag drawables keyed by country code, with getters
 * for both.
 */
package app.flags

import com.norvino.smartboxbeneficiary.R
import java.util.Locale

private val locales = arrayOf(
    Locale("fr", "FR"),
    Locale("it", "IT"),
    Locale("es", "ES"),
    Locale("de", "CH"),
    Locale("fr", "CH"),
    Locale("it", "CH"),
    Locale("da", "DK"),
    Locale("sv", "SE"),
    Locale("en", "IE"),
    Locale("de", "DE")
)

/**
 * Every locale's country code has an entry here; the three Swiss locales de-CH, fr-CH and it-CH
 * all share ic_flag_ch, so eight flags cover ten locales.
 */
private val flagResources =
    hashMapOf(
        "FR" to R.drawable.ic_flag_fr,
        "IT" to R.drawable.ic_flag_it,
        "ES" to R.drawable.ic_flag_es,
        "CH" to R.drawable.ic_flag_ch,
        "DK" to R.drawable.ic_flag_dk,
        "SE" to R.drawable.ic_flag_se,
        "IE" to R.drawable.ic_flag_ie,
        "DE" to R.drawable.ic_flag_de
    )
fun getLocales(): Array<Locale> {
    return locales
}
fun getFlagResources(): HashMap<String, Int> {
    return flagResources
}
