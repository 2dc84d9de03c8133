// Stands in for Places' FetchPlaceRequest (com.google.android.libraries.places.api.net), part of the
// old Places API the served versions no longer have.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place

class FetchPlaceRequest private constructor(
        val placeId: String,
        val placeFields: List<Place.Field>,
        val sessionToken: AutocompleteSessionToken?
) {

    /**
     * Only a session token can be set here, while the Places SDK builder also takes a cancellation
     * token.
     */
    class Builder internal constructor(private val placeId: String, private val placeFields: List<Place.Field>) {
        private var sessionToken: AutocompleteSessionToken? = null

        fun setSessionToken(sessionToken: AutocompleteSessionToken?): Builder = apply { this.sessionToken = sessionToken }

        fun build(): FetchPlaceRequest = FetchPlaceRequest(placeId, placeFields, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder(placeId: String, placeFields: List<Place.Field>): Builder = Builder(placeId, placeFields)
    }
}
