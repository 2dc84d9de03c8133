/*
 * Declares the storage contract for favorite activities, grouped by product id, with flows to
 * observe them, a plain call for the current list, and suspend calls to insert, delete and replace
 * them; replacement is built from the clear and insert calls.
 */
package booking.favorites.repository

import com.norvino.beneficiary.data.booking.favorites.entity.BookingFavoriteActivityEntity
import kotlinx.coroutines.flow.Flow

interface BookingFavoriteActivityRepository {
    fun observeActivityIds(productId: String): Flow<List<String>>
    fun getActivityIdsNow(productId: String): List<String>
    fun observeIsFavorite(productId: String, activityId: String): Flow<Boolean>

    suspend fun insertActivity(entity: BookingFavoriteActivityEntity): Long
    suspend fun insertActivities(entities: List<BookingFavoriteActivityEntity>): List<Long>

    suspend fun deleteActivity(productId: String, activityId: String): Int
    suspend fun clearActivitiesForProduct(productId: String)
    suspend fun replaceActivitiesForProduct(
        productId: String,
        activities: List<BookingFavoriteActivityEntity>
    ) {
        // Clearing first leaves the product holding only the given entities, and an empty list
        // leaves it with none.
        clearActivitiesForProduct(productId)
        insertActivities(activities)
    }


    fun observeProductFavorite(productId: String): Flow<Boolean>

    suspend fun isFavoriteActivity(productId: String, activityId: String): Boolean
}
