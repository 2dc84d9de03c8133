// Stands in for Places' FetchPlaceResponse (com.google.android.libraries.places.api.net), part of the
// old Places API the served versions no longer have.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.Place

class FetchPlaceResponse internal constructor(val place: Place)
