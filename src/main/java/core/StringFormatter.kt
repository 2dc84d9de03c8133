package core

import utils.PlaceholderUtils

object StringFormatter {

    /** The text cut to [maxLength] characters; null stays null. */
    fun truncate(text: String?, maxLength: Int): String? = text?.take(maxLength)

    /** The country's name for its ISO code, e.g. "France" for "FR". */
    fun countryName(countryCode: String): String = PlaceholderUtils.toDisplayCountry(countryCode)
}
