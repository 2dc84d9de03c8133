// Stands in for Places' AutocompletePrediction (com.google.android.libraries.places.api.model), part of
// the old Places API the served versions no longer have.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

/**
 * A place whose text matched the query. The texts come back with the given style over each part
 * that matched.
 */
class AutocompletePrediction internal constructor(
        val placeId: String,
        private val primaryText: String,
        private val fullText: String,
        private val query: String
) {

    fun getPrimaryText(matchStyle: CharacterStyle?): SpannableString = styled(primaryText, matchStyle)

    fun getFullText(matchStyle: CharacterStyle?): SpannableString = styled(fullText, matchStyle)

    private fun styled(text: String, matchStyle: CharacterStyle?): SpannableString {
        val spannable = SpannableString(text)
        if (matchStyle != null && query.isNotEmpty()) {
            var start = text.indexOf(query, ignoreCase = true)
            while (start >= 0) {
                // One span object can mark only one range, so each match gets its own copy.
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(query, start + query.length, ignoreCase = true)
            }
        }
        return spannable
    }
}
