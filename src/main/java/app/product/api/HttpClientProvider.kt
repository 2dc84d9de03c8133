/*
 * Wraps four GET endpoints over ApiClient.request, each with a path built from its ids and a fixed
 * return type. The !! turns a null result into a NullPointerException, so a caller gets either a
 * parsed object or an exception.
 */
package app.product.api

import app.tripadvisor.TripAdvisorImages
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.ActivityRatings
import com.norvino.smartboxbeneficiary.api.model.ActivityReviews
import com.norvino.smartboxbeneficiary.api.model.BookingAvailability
import org.threeten.bp.LocalDate

/**
 * The product calls of the booking search (an activity's reviews, ratings and availability, as the
 * program's ProductApi makes them) and the CMS's TripAdvisor rating images; each blocks until the
 * answer comes.
 */
class HttpClientProvider(basePath: String) : ApiClient(basePath) {

    /**
     * minRating is always 0, so reviews of every rating are requested; offset and limit page
     * through them.
     */
    fun reviews(productId: String, activityId: String, sort: String, offset: Int, limit: Int): ActivityReviews =
        request("GET", "product/$productId/activities/$activityId/reviews",
            query = mapOf("minRating" to 0, "sort" to sort, "offset" to offset, "limit" to limit),
            returnType = ActivityReviews::class.java)!!

    /**
     * offset is fixed at 0.
     */
    fun ratings(productId: String, activityId: String, language: String): ActivityRatings =
        request("GET", "product/$productId/activities/$activityId/ratings",
            query = mapOf("lang" to language, "offset" to 0), returnType = ActivityRatings::class.java)!!

    /**
     * Both dates are passed as LocalDate values, and turning them into text is left to request.
     */
    fun availability(productId: String, experienceId: String, startDate: LocalDate, endDate: LocalDate): BookingAvailability =
        request("GET", "product/$productId/experiences/$experienceId/availability",
            query = mapOf("startDate" to startDate, "endDate" to endDate), returnType = BookingAvailability::class.java)!!

    fun tripAdvisorImages(): TripAdvisorImages =
        request("GET", "cms/tripadvisor-images", returnType = TripAdvisorImages::class.java)!!
}
