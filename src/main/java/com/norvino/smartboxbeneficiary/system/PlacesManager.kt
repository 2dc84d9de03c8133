package com.norvino.smartboxbeneficiary.system

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.norvino.smartboxbeneficiary.extensions.placesApiKey
import com.norvino.smartboxbeneficiary.models.places.NorvinoAutoCompletePrediction
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A manager that encapsulates all the logic for communication with Google places
 */
@SuppressLint("StaticFieldLeak")
object PlacesManager {

    // region Properties

    // The tag for the logger
    private const val TAG = "PlacesManager"

    // Have we this object already setup?
    private val initialized = AtomicBoolean(false)

    // Places client instance
    private var client: PlacesClient? = null

    // The application context
    private var applicationContext: Context? = null

    // endregion

    // region Class initialisation

    fun init(context: Context) {
        // Only the first caller runs the setup. Later calls do nothing until cleanUp clears the
        // flag.
        if (initialized.compareAndSet(false, true)) {
            // Initiate the component
            val apiKey = FirebaseRemoteConfiguration.placesApiKey

            // The application context is stored, not the passed one, so this singleton does not
            // keep an activity alive.
            context.applicationContext?.also {
                this.applicationContext = it;

                Places.initialize(it, apiKey)
            }
        }
    }

    // endregion

    // region Lifecycle

    fun getPlacesClient(context: Context): PlacesClient {
        // Places must be initialized before a client can be created, so init always runs first.
        init(context)

        return getClient(context)
    }

    private fun getClient(context: Context): PlacesClient {
        // Returns the held client, or creates one from the given context when none is held.
        return client
                ?:
                Places.createClient(context)
    }

    // endregion

    // region Logic

    /**
     * This will execute the auto complete to find a prediction for a query
     *
     * @param context The interested context
     *
     * @param query The query to query the places api
     *
     * @return Single object that will either contain a failure or a collection of predictions
     */
    fun findAutoComplete(context: Context, query: String): Single<MutableList<NorvinoAutoCompletePrediction>> {
        return findAutoComplete(
            client = getPlacesClient(context),
            query = query
        )
    }

    fun findAutoComplete(client: PlacesClient, query: String): Single<MutableList<NorvinoAutoCompletePrediction>> {
        // A fresh session token is made for each query. The same token goes into every prediction,
        // so a later findDetails call can pass it on.
        val token = AutocompleteSessionToken.newInstance()

        val request = FindAutocompletePredictionsRequest
            .builder()
            .setTypeFilter(TypeFilter.REGIONS)
            .setSessionToken(token)
            .setQuery(query)
            .build()

        // The Task listeners are bridged into one Single, which emits either the predictions or
        // the failure exactly once.
        return Single.create<MutableList<NorvinoAutoCompletePrediction>> { subscriber ->
            client
                .findAutocompletePredictions(request)
                .addOnSuccessListener { response ->

                    for (prediction in response.autocompletePredictions) {
                        // Passing null returns the primary text as plain text, without any match
                        // highlighting.
                        Log.i(TAG, "Place found ${prediction.placeId} ->  ${prediction.getPrimaryText(null)}")
                    }

                    subscriber.onSuccess(response.autocompletePredictions.toNorvinoAutoCompletePredictions(token))
                }
                .addOnFailureListener { exception ->
                    if (exception is ApiException) {
                        // A status code is logged only for ApiException. Any other failure is
                        // still passed to the subscriber.
                        Log.e(TAG, "Place not found: ${exception.statusCode}", exception)
                    }

                    subscriber.onError(exception)
                }
        }
    }

    /**
     * This will execute the place details request
     *
     * @param client The places client to run the request with
     *
     * @param placeId The place id to retrieve the details from
     *
     * @return Single observable
     */
    fun findDetails(
        client: PlacesClient,
        placeId: String,
        token: AutocompleteSessionToken? = null
    ): Single<Place> {

        val builder = FetchPlaceRequest.builder(
            placeId,
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.VIEWPORT)
        )

        // The token is optional. When it is set, this details request belongs to the same
        // autocomplete session.
        if (token != null) {
            builder.setSessionToken(token)
        }

        val request = builder.build()

        return Single.create<Place> { subscriber ->
            client
                .fetchPlace(request)
                .addOnSuccessListener { response ->
                    val place = response.place;

                    Log.i(
                        TAG,
                        "Place found: ${place.name} -> ${place.latLng}"
                    )

                    subscriber.onSuccess(place)
                }
                .addOnFailureListener { exception ->
                    if (exception is ApiException) {
                        Log.e(
                            TAG,
                            "Place not found: ${exception.statusCode} -> ${exception.message}"
                        )
                    }

                    subscriber.onError(exception)
                }
        }
    }

    /**
     * The stored application context is null until init has run, so predictions mapped before that
     * get a null context.
     */
    internal fun List<AutocompletePrediction>.toNorvinoAutoCompletePredictions(
        token: AutocompleteSessionToken
    ): MutableList<NorvinoAutoCompletePrediction> {
        // The order of the predictions is kept. An empty input gives an empty list.
        return this.map { prediction ->
            NorvinoAutoCompletePrediction.from(
                prediction,
                token,
                this@PlacesManager.applicationContext
            )
        }.toMutableList()
    }

    // endregion

    // region Clean up

    fun cleanUp() {
        // Reset the states
        initialized.set(false)

        // Reset the places client
        client = null
    }

    // endregion

}
