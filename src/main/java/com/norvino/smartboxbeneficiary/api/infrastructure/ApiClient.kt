package com.norvino.smartboxbeneficiary.api.infrastructure

import com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor.FirebasePerformanceInterceptor
import com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor.UnauthorizedInterceptor
import com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor.UserAgentInterceptor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Base of the API classes. Paths are relative to [baseUrl], which may end with a version prefix.
 * Every request carries [defaultHeaders] (the bearer token once logged in). A 4xx response throws
 * [ClientException] with the body as message, any other unsuccessful one [ServerException].
 */
open class ApiClient(val baseUrl: String) {

    companion object {
        private const val ContentType = "Content-Type"
        private const val Accept = "Accept"
        private const val JsonMediaType = "application/json"

        private var responseInterceptors: UnauthorizedInterceptor.ResponseInterceptors? = null

        /**
         * One client for all API objects; NorvinoApplication also locks on it while it logs in again.
         */
        @JvmStatic
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(UnauthorizedInterceptor())
            .addInterceptor(FirebasePerformanceInterceptor())
            .build()

        @JvmStatic
        var defaultHeaders: Map<String, String> = mapOf(ContentType to JsonMediaType, Accept to JsonMediaType)

        /**
         * The handler UnauthorizedInterceptor hands 401 responses to.
         */
        val interceptors: UnauthorizedInterceptor.ResponseInterceptors?
            get() = responseInterceptors

        fun setInterceptors(interceptors: UnauthorizedInterceptor.ResponseInterceptors?) {
            responseInterceptors = interceptors
        }
    }

    /**
     * Sends one request and reads the body as [returnType]; with no return type the body is
     * ignored and null is returned. Null query values are left out.
     */
    protected fun <T> request(
        method: String,
        path: String,
        query: Map<String, Any?> = emptyMap(),
        body: Any? = null,
        returnType: Class<T>? = null
    ): T? {
        val url = HttpUrl.get(baseUrl).newBuilder().addPathSegments(path).apply {
            query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value.toString()) }
        }.build()
        val requestBody = body?.let {
            @Suppress("UNCHECKED_CAST")
            val json = Serializer.moshi.adapter(it.javaClass as Class<Any>).toJson(it)
            RequestBody.create(MediaType.get(JsonMediaType), json)
        }
        val request = Request.Builder().url(url).method(method, requestBody).apply {
            defaultHeaders.forEach { (name, value) -> header(name, value) }
        }.build()

        client.newCall(request).execute().use { response ->
            val content = response.body()?.string()
            return when {
                response.isSuccessful ->
                    if (returnType == null || content.isNullOrEmpty()) null
                    else Serializer.moshi.adapter(returnType).fromJson(content)
                response.code() in 400..499 -> throw ClientException(content, response.code())
                else -> throw ServerException(if (content.isNullOrEmpty()) response.message() else content, response.code())
            }
        }
    }

    /**
     * Runs a blocking call on the io scheduler and delivers its result on the main thread.
     */
    protected fun <T> async(call: () -> T): Single<T> =
        Single.fromCallable { call() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    protected fun asyncCompletable(call: () -> Unit): Completable =
        Completable.fromAction { call() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
