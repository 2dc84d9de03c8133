/*
 * Typed client for a product's activity endpoints, built on ApiClient. Each method wraps a
 * blocking request in a Single or a Completable. Each Single call asserts a non-null body, so an
 * empty response throws NullPointerException inside the async block. Parameters go as query
 * entries under the server's names, which often differ from the Kotlin names: location goes as
 * country, boxId as voucher, and pageSize as limit. The two location lists build their query
 * through one helper, so both send the same keys.
 */
package com.norvino.smartboxbeneficiary.api

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.ActivityDetails
import com.norvino.smartboxbeneficiary.api.model.ActivityRatings
import com.norvino.smartboxbeneficiary.api.model.ActivityReviews
import com.norvino.smartboxbeneficiary.api.model.BookingAvailability
import com.norvino.smartboxbeneficiary.api.model.DetailedProductActivitiesLocation
import com.norvino.smartboxbeneficiary.api.model.ExperienceDetails
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.api.model.ProductActivities
import com.norvino.smartboxbeneficiary.api.model.ProductActivitiesLocation
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivities
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivitiesDetailed
import io.reactivex.Completable
import io.reactivex.Single
import org.threeten.bp.LocalDate

/**
 * Activities of a product (box): lists, map locations, details, reviews, ratings, availability and
 * the beneficiary's favourites. Lists page by offset and limit; dates go as "yyyy-MM-dd",
 * coordinates as "lat,lng" and radius in km.
 */
class ProductApi(basePath: String) : ApiClient(basePath) {

    /**
     * Sends location under the "country" key and boxId under "voucher", next to paging, text
     * search, date, radius, coordinates and sort.
     */
    fun getActivitiesByProductAsync(
        id: String,
        language: String,
        offset: Int,
        limit: Int,
        q: String?,
        date: LocalDate?,
        brand: String,
        location: String,
        radius: String?,
        coordinates: String?,
        sort: String?,
        boxId: String?
    ): Single<ProductActivities> =
        async {
            // The values that are null are still put in the map; ApiClient decides how they are
            // sent.
            request("GET", "product/$id/activities",
                query = mapOf("lang" to language, "offset" to offset, "limit" to limit, "q" to q, "date" to date,
                    "brand" to brand, "country" to location, "radius" to radius, "coordinates" to coordinates,
                    "sort" to sort, "voucher" to boxId),
                returnType = ProductActivities::class.java)!!
        }

    /**
     * Details of one activity of the product, for a brand, country and language, optionally tied
     * to a voucher.
     */
    fun getActivitiesDetailsAsync(
        productId: String,
        activityId: String,
        brand: String,
        country: String,
        language: String,
        boxId: String?
    ): Single<ActivityDetails> =
        async {
            request("GET", "product/$productId/activities/$activityId",
                query = mapOf("brand" to brand, "country" to country, "lang" to language, "voucher" to boxId),
                returnType = ActivityDetails::class.java)!!
        }

    /**
     * pageSize is sent as "limit", and minRating filters the reviews.
     */
    fun getActivityReviewsAsync(
        productId: String,
        activityId: String,
        minRating: Int,
        sort: String,
        offset: Int,
        pageSize: Int
    ): Single<ActivityReviews> =
        async {
            request("GET", "product/$productId/activities/$activityId/reviews",
                query = mapOf("minRating" to minRating, "sort" to sort, "offset" to offset, "limit" to pageSize),
                returnType = ActivityReviews::class.java)!!
        }

    /**
     * Only language and offset go with this call; no page size is sent.
     */
    fun getActivityRatingsAsync(productId: String, activityId: String, lang: String, offset: Int): Single<ActivityRatings> =
        async {
            request("GET", "product/$productId/activities/$activityId/ratings",
                query = mapOf("lang" to lang, "offset" to offset),
                returnType = ActivityRatings::class.java)!!
        }

    /**
     * Unlike activities, experiences are read without a voucher.
     */
    fun getExperienceDetailsAsync(
        productId: String,
        experienceId: String,
        language: String,
        brand: String,
        country: String
    ): Single<ExperienceDetails> =
        async {
            request("GET", "product/$productId/experiences/$experienceId",
                query = mapOf("lang" to language, "brand" to brand, "country" to country),
                returnType = ExperienceDetails::class.java)!!
        }

    /**
     * Both dates are required and bound the range whose availability is returned.
     */
    fun getBookingAvailabilityAsync(
        productId: String,
        experienceId: String,
        startDate: LocalDate,
        endDate: LocalDate
    ): Single<BookingAvailability> =
        async {
            request("GET", "product/$productId/experiences/$experienceId/availability",
                query = mapOf("startDate" to startDate, "endDate" to endDate),
                returnType = BookingAvailability::class.java)!!
        }

    /**
     * Shares its query with the detailed variant; unlike the activity list, it sends no language
     * and no voucher.
     */
    fun getActivitiesLocationsByProductAsync(
        productId: String,
        offset: Int,
        limit: Int,
        q: String?,
        date: LocalDate?,
        brand: String,
        country: String,
        radius: String?,
        coordinates: String?,
        sort: String?
    ): Single<ProductActivitiesLocation> =
        async {
            request("GET", "product/$productId/activities/locations",
                query = locationsQuery(offset, limit, q, date, brand, country, radius, coordinates, sort),
                returnType = ProductActivitiesLocation::class.java)!!
        }

    /**
     * Same query as the plain locations call; only the path and the returned type differ.
     */
    fun getDetailedActivitiesLocationsByProductAsync(
        productId: String,
        offset: Int,
        limit: Int,
        q: String?,
        date: LocalDate?,
        brand: String,
        country: String,
        radius: String?,
        coordinates: String?,
        sort: String?
    ): Single<DetailedProductActivitiesLocation> =
        async {
            request("GET", "product/$productId/activities/locations/detailed",
                query = locationsQuery(offset, limit, q, date, brand, country, radius, coordinates, sort),
                returnType = DetailedProductActivitiesLocation::class.java)!!
        }

    /**
     * The favourites take no paging: the whole list of the product comes in one answer.
     */
    fun getActivitiesFavoritesByProductAsync(productId: String): Single<ProductFavoriteActivities> =
        async {
            request("GET", "product/$productId/activities/favorites", returnType = ProductFavoriteActivities::class.java)!!
        }

    /**
     * Same favourites, with each activity's details.
     */
    fun getDetailedActivitiesFavoritesByProductAsync(productId: String): Single<ProductFavoriteActivitiesDetailed> =
        async {
            request("GET", "product/$productId/activities/favorites/detailed",
                returnType = ProductFavoriteActivitiesDetailed::class.java)!!
        }

    /**
     * request<Unit> expects no body back, so the Completable only reports success or failure.
     */
    fun sendActivityFavoritesByProductAsync(productId: String, body: FavoriteActivity): Completable =
        asyncCompletable { request<Unit>("POST", "product/$productId/activities/favorites", body = body) }

    /**
     * The favourite id is the activity id.
     */
    fun deleteActivitiesFavoritesByProductAsync(productId: String, favouriteId: String): Completable =
        asyncCompletable { request<Unit>("DELETE", "product/$productId/activities/favorites/$favouriteId") }

    /**
     * Builds the query of both location calls, so a key added here reaches both endpoints.
     */
    private fun locationsQuery(
        offset: Int,
        limit: Int,
        q: String?,
        date: LocalDate?,
        brand: String,
        country: String,
        radius: String?,
        coordinates: String?,
        sort: String?
    ): Map<String, Any?> =
        mapOf("offset" to offset, "limit" to limit, "q" to q, "date" to date, "brand" to brand, "country" to country,
            "radius" to radius, "coordinates" to coordinates, "sort" to sort)
}
