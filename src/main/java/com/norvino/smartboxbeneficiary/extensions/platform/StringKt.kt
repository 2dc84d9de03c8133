/*
 * Renders text as HTML spans, fills curly-brace placeholders, truncates text and hashes it. The
 * no-argument replacePlaceholders takes the activity from the main store and the locale from
 * LanguageManager. It then passes the values to the vararg overload, which replaces each key in
 * turn.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.norvino.smartboxbeneficiary.getMainStore
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.models.getPartnerDetails
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import java.math.BigInteger
import java.security.MessageDigest

fun String.toSpanned(): Spanned {
    // Newlines become br tags first because HTML parsing would otherwise collapse them into
    // spaces.
    val text = this.replace("\n", "<br />")
    return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun String.replacePlaceholders(): String {

    val currentBoxId = getMainStore().state.boxes.currentActivityId

    // Uses the state's current activity first and falls back to the self-redeem activity of the
    // current box id only when that is null.
    val currentActivity = getMainStore().state.currentActivity ?:
        if(currentBoxId != null)
            getMainStore().state.getSelfRedeemActivity(currentBoxId)
            else null

    return this.replacePlaceholders(
        "brand" to "Norvino",
        "countryCode" to LanguageManager.selectedLocale?.country!!.toLowerCase(),
        "languageCode" to LanguageManager.selectedLocale!!.language,
        "location" to LanguageManager.getLocationStringForPlaceHolder(),
        "voucher_number" to (getMainStore().state as NorvinoState).boxes.currentBoxId.toString(),
        "partner_address" to currentActivity.getPartnerDetails(),
        "experience_name" to (currentActivity?.name ?: ""),
        "partner_name" to (currentActivity?.partner?.name ?: "") ,
        "people_number" to (currentActivity?.peopleNumber?.toString() ?: "")
    )
}

fun String.replacePlaceholders(vararg values: Pair<String, String>): String {
    var result = this

    values.forEach {
        result = result.replacePlaceholder(it.first, it.second)
    }

    return result
}

fun String.replacePlaceholder(key: String, value: String): String {
    // Matching ignores case, so {Brand} and {BRAND} both take the brand value.
    return this.replace("{$key}", value, ignoreCase = true)
}


fun String?.limit(size: Int): String? {
    // Keeps at most size characters: "abcdef".limit(3) gives "abc", and null stays null.
    return this?.substring(0, Math.min(this.length, size))
}

fun String.toMd5(): Int {
    val md = MessageDigest.getInstance("MD5")
    // Treats the 128-bit digest as a positive number but keeps only its low 32 bits, so the result
    // can be negative.
    return BigInteger(1, md.digest(toByteArray())).toInt()
}
