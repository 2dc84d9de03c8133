/*
 * Wraps a Places autocomplete prediction as a Parcelable holding its styled full text, place id
 * and session token. from builds one from an AutocompletePrediction, styling the text with a
 * TextAppearanceSpan built from R.style.SearchStyle. The companion Parceler writes and reads the
 * three fields in the same fixed order.
 */
package com.norvino.smartboxbeneficiary.models.places

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.norvino.smartboxbeneficiary.R
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class NorvinoAutoCompletePrediction constructor(val name: SpannableString, val placeId: String, val token: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()) : Parcelable {

    companion object : Parceler<NorvinoAutoCompletePrediction> {
        /**
         * Built once on the first from call and then shared by every later call, so only the first
         * caller's context is used.
         */
        private var textStyle: TextAppearanceSpan? = null

        fun from(autoComplete: AutocompletePrediction,
                 token: AutocompleteSessionToken, applicationContext: Context?): NorvinoAutoCompletePrediction {

            val name: SpannableString

            if (textStyle == null) {
                textStyle = TextAppearanceSpan(applicationContext, R.style.SearchStyle)
            }

            name = autoComplete.getFullText(textStyle!!)

            val placeId: String = autoComplete.placeId

            return NorvinoAutoCompletePrediction(name, placeId, token)
        }

        /**
         * The order must match create, which reads the text first, then the place id, then the
         * token.
         */
        override fun NorvinoAutoCompletePrediction.write(parcel: Parcel, flags: Int) {
            TextUtils.writeToParcel(name, parcel, flags)
            parcel.writeString(placeId)
            parcel.writeValue(token)
        }

        override fun create(parcel: Parcel): NorvinoAutoCompletePrediction {
            val name: SpannableString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) as SpannableString
            // A null place id read back from the parcel becomes an empty string.
            val placeId: String = parcel.readString() ?: ""
            val token: AutocompleteSessionToken = parcel.readValue(AutocompleteSessionToken::class.java.classLoader) as AutocompleteSessionToken
            return NorvinoAutoCompletePrediction(name, placeId, token)
        }
    }

    /**
     * The session token is left out of this text.
     */
    override fun toString(): String {
        return "NorvinoAutoCompletePrediction(name=$name, placeId='$placeId')"
    }
}
