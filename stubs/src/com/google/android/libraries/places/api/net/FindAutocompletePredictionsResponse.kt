// Stands in for Places' FindAutocompletePredictionsResponse (com.google.android.libraries.places.api.net),
// part of the old Places API the served versions no longer have.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompletePrediction

class FindAutocompletePredictionsResponse internal constructor(
        val autocompletePredictions: List<AutocompletePrediction>
)
