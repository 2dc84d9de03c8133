// Stands in for the Places service behind PlacesClient (com.google.android.libraries.places.api), which
// this machine cannot reach: it answers from a small place list in stubs/data/places.json.
package com.google.android.libraries.places.api

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The file is a JSON array of places:
 * {"id", "name", "secondaryText", "types": ["REGIONS", ...], "lat", "lng",
 *  "viewport": {"south", "west", "north", "east"}} (viewport optional).
 */
internal class LocalPlacesClient private constructor(private val places: List<Entry>) : PlacesClient {

    private class Entry(
            val id: String,
            val name: String,
            val secondaryText: String,
            val types: List<String>,
            val latLng: LatLng,
            val viewport: LatLngBounds?
    ) {
        val fullText: String
            get() = if (secondaryText.isEmpty()) name else "$name, $secondaryText"
    }

    /**
     * Places whose full text ("name, secondary text") holds the query, ignoring case, and that are
     * of the requested type; a blank query finds nothing.
     */
    override fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query?.trim().orEmpty()
        // Matches by case-insensitive substring in file order, not by the Places service's ranked
        // search; for example, the query "par" finds an entry whose full text is "Paris, France".
        val predictions = places
                .filter { query.isNotEmpty() && it.fullText.contains(query, ignoreCase = true) }
                .filter { place -> request.typeFilter.let { it == null || it.name in place.types } }
                .map { AutocompletePrediction(it.id, it.name, it.fullText, query) }
        // The task comes back already complete, while the Places service answers later over the
        // network.
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    override fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val entry = places.firstOrNull { it.id == request.placeId }
                ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "Place not found: ${request.placeId}")))
        val fields = request.placeFields
        val place = Place(
                id = entry.id.takeIf { Place.Field.ID in fields },
                name = entry.name.takeIf { Place.Field.NAME in fields },
                latLng = entry.latLng.takeIf { Place.Field.LAT_LNG in fields },
                viewport = entry.viewport.takeIf { Place.Field.VIEWPORT in fields }
        )
        return Tasks.forResult(FetchPlaceResponse(place))
    }

    companion object {
        val instance: LocalPlacesClient by lazy {
            // The places are read once, on first use of instance, from the folder named by the
            // stubs.data system property, or else from stubs/data under the working directory.
            val dataDir = File(System.getProperty("stubs.data") ?: "stubs/data")
            LocalPlacesClient(read(File(dataDir, "places.json")))
        }

        private fun read(file: File): List<Entry> {
            val array = JSONArray(file.readText())
            return (0 until array.length()).map { index ->
                val place = array.getJSONObject(index)
                val types = place.optJSONArray("types") ?: JSONArray()
                Entry(
                        id = place.getString("id"),
                        name = place.getString("name"),
                        secondaryText = place.optString("secondaryText"),
                        types = (0 until types.length()).map { types.getString(it) },
                        latLng = LatLng(place.getDouble("lat"), place.getDouble("lng")),
                        viewport = place.optJSONObject("viewport")?.let { bounds(it) }
                )
            }
        }

        private fun bounds(viewport: JSONObject): LatLngBounds = LatLngBounds(
                LatLng(viewport.getDouble("south"), viewport.getDouble("west")),
                LatLng(viewport.getDouble("north"), viewport.getDouble("east"))
        )
    }
}
