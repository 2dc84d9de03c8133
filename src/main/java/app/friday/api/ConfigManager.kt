/*
 * Runs the HTTP requests of the activity search against baseUrl. Each public method only picks a
 * method, a path under friday/searches, query values and a body, and hands them to call. call
 * serializes the body with Moshi, runs the request on the shared ApiClient client and turns the
 * answer into a Retrofit Response. The searchId returned by createSearch goes into the path of
 * every later page, click and highlight request.
 */
package app.friday.api

import app.friday.dto.BiClickEvent
import app.friday.dto.BiHighlightedEvent
import app.friday.dto.ListSearchResponse
import app.friday.dto.MapSearchResponse
import app.friday.dto.SearchCreated
import booking.model.FridaySearchCriteria
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The activity-search service ("Friday") of [baseUrl]: a search is made from the user's criteria,
 * then its pages are read, for the list or the map, of the box's own activities ("included"),
 * the paid ones ("plus") or the extra nights. While a search is still running the service answers
 * 206, and the page is to be asked for again.
 */
class ConfigManager(private val baseUrl: String) {

    /**
     * The criteria go in the JSON body, and viewType is added to the shared query.
     */
    suspend fun createSearch(
        criteria: FridaySearchCriteria, viewType: String, market: String, language: String, country: String, correlationId: String?,
    ): Response<SearchCreated> =
        call("POST", "friday/searches", context(market, language, country, correlationId) + ("viewType" to viewType), criteria, SearchCreated::class.java)

    /**
     * Flavor "included". With searchId "s1", page 2, pageSize 20 and no correlationId, this sends
     * GET
     * .../friday/searches/s1/activities?market=..&language=..&country=..&flavor=included&page=2&pageSize=20.
     */
    suspend fun getIncludedListActivities(searchId: String, page: Int, pageSize: Int, market: String, language: String, country: String, correlationId: String?) =
        page(searchId, "included", page, pageSize, context(market, language, country, correlationId), ListSearchResponse::class.java)

    suspend fun getPlusListActivities(searchId: String, page: Int, pageSize: Int, market: String, language: String, country: String, correlationId: String?) =
        page(searchId, "plus", page, pageSize, context(market, language, country, correlationId), ListSearchResponse::class.java)

    suspend fun getExtraNightsListActivities(searchId: String, page: Int, pageSize: Int, market: String, language: String, country: String, correlationId: String?) =
        page(searchId, "extraNights", page, pageSize, context(market, language, country, correlationId), ListSearchResponse::class.java)

    /**
     * This is the same request as the list page of the same flavor; only the type the body is
     * parsed into differs.
     */
    suspend fun getIncludedMapActivities(searchId: String, page: Int, pageSize: Int, market: String, language: String, country: String, correlationId: String?) =
        page(searchId, "included", page, pageSize, context(market, language, country, correlationId), MapSearchResponse::class.java)

    suspend fun getPlusMapActivities(searchId: String, page: Int, pageSize: Int, market: String, language: String, country: String, correlationId: String?) =
        page(searchId, "plus", page, pageSize, context(market, language, country, correlationId), MapSearchResponse::class.java)

    /**
     * The event's own code is replaced by experienceCode before sending. No answer body is parsed,
     * so a success carries Unit.
     */
    suspend fun sendClickResult(
        experienceCode: String, searchId: String, market: String, language: String, country: String, correlationId: String?, event: BiClickEvent,
    ): Response<Unit> = call("POST", "friday/searches/$searchId/clicks", context(market, language, country, correlationId), event.copy(code = experienceCode), null)

    suspend fun sendListHighlighted(
        searchId: String, market: String, language: String, country: String, correlationId: String?, event: BiHighlightedEvent,
    ): Response<Unit> = call("POST", "friday/searches/$searchId/highlights", context(market, language, country, correlationId), event, null)

    /**
     * correlationId may be null here. call skips null values, so the parameter is then left out of
     * the URL rather than sent empty.
     */
    private fun context(market: String, language: String, country: String, correlationId: String?) =
        mapOf("market" to market, "language" to language, "country" to country, "correlationId" to correlationId)

    private suspend fun <T> page(
        searchId: String, flavor: String, page: Int, pageSize: Int, context: Map<String, String?>, type: Class<T>,
    ): Response<T> = call("GET", "friday/searches/$searchId/activities", context + mapOf("flavor" to flavor, "page" to "$page", "pageSize" to "$pageSize"), null, type)

    /** One request; the answer's body is read as [type] when the call succeeded. */
    private suspend fun <T> call(method: String, path: String, query: Map<String, String?>, body: Any?, type: Class<T>?): Response<T> =
        withContext(Dispatchers.IO) {
            val url = HttpUrl.get(baseUrl).newBuilder().addPathSegments(path).apply {
                query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value) }
            }.build()
            // GET calls pass no body. OkHttp refuses a POST without one, and every POST caller
            // here passes one.
            val requestBody = body?.let {
                @Suppress("UNCHECKED_CAST")
                RequestBody.create(JSON, Serializer.moshi.adapter(it.javaClass as Class<Any>).toJson(it))
            }
            val request = Request.Builder().url(url).method(method, requestBody).build()
            // execute blocks, so the whole call runs on Dispatchers.IO. use closes the response
            // once its body has been read.
            ApiClient.client.newCall(request).execute().use { response ->
                val content = response.body()?.string().orEmpty()
                // Any 2xx counts as success, including 206. The real code is kept so a caller can
                // tell a still-running search from a finished one.
                if (response.isSuccessful) {
                    // When no type is given or the body is empty, Unit is returned as the value.
                    @Suppress("UNCHECKED_CAST")
                    val value = if (type == null || content.isEmpty()) Unit as T else Serializer.moshi.adapter(type).fromJson(content)
                    Response.success(response.code(), value)
                } else {
                    // The body text was already consumed and the response will be closed, so the
                    // text is wrapped again as JSON for the error Response.
                    Response.error(response.code(), ResponseBody.create(JSON, content))
                }
            }
        }

    companion object {
        private val JSON: MediaType = MediaType.get("application/json")
    }
}
