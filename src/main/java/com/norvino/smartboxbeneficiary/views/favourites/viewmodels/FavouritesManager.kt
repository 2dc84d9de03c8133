/*
 * Wraps a favourites service so that nullable product, activity and locale values are checked
 * before any service request is built. Each add, delete and fetch method logs the call and runs
 * the service call inside multipleLet or a null-safe let. When that block yields null, the method
 * falls back to a deferred Rx error. updateFavourite sits on top: it routes to deleteFavourite or
 * addFavourite according to the current flag and fills in language, brand and country itself. The
 * class holds no state beyond the injected application and service.
 */
package com.norvino.smartboxbeneficiary.views.favourites.viewmodels

import android.app.Application
import android.util.Log
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivities
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivitiesDetailed
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.services.favourites.IFavouritesService
import com.norvino.smartboxbeneficiary.system.LanguageManager
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import org.koin.android.ext.android.inject

class FavouritesManager(
    val application: Application,
    private val favouriteService: IFavouritesService
) :
    IFavouritesManager {

    companion object {
        const val TAG = "FavouritesManager"
    }

    override fun addFavourite(
        productId: String?,
        activityId: String?,
        language: String?,
        brand: String?,
        country: String?
    ): Completable {
        // This debug log runs as soon as addFavourite is called, before anything subscribes,
        // whatever the inputs are.
        Log.d(
            TAG,
            "Add favourite: product: $productId, activity: $activityId, language: $language, brand: $brand, country: $country"
        )

        // The block's second parameter renames activityId to favouriteId, which becomes the first
        // field of the FavoriteActivity, while productId is passed to the service separately.
        return multipleLet(
            productId,
            activityId,
            language,
            brand,
            country
        ) { productId, favouriteId, language, brand, country ->
            Log.d(TAG, "Attempting to add favourites.")
            favouriteService.addFavourite(
                productId,
                FavoriteActivity(favouriteId, language, brand, country)
            )

        } ?: Completable.error {
            // The lambda acts as an RxJava error supplier, so it runs on each subscription rather
            // than at call time; each subscriber gets a fresh IOException, not the
            // IllegalArgumentException the other methods emit.
            Log.e(TAG, "Could not add the favourite. One of the arguments is null!")
            IOException()
        }
    }

    override fun deleteFavourite(productId: String?, favouriteId: String?): Completable {
        Log.d(TAG, "Delete favourite. product: $productId, activity: $favouriteId")

        // Same shape as addFavourite, but here the fallback error is an IllegalArgumentException.
        return multipleLet(productId, favouriteId) { productId, favouriteId ->
                Log.d(TAG, "Attempting to remove a favourite.")
                favouriteService.removeFavourite(productId, favouriteId)
            }
            ?: Completable.error {
                Log.e(TAG, "Could not delete the favourite. One of the arguments is null!")
                IllegalArgumentException()
            }
    }

    override fun getFavouritesDetailed(productId: String?): Single<ProductFavoriteActivitiesDetailed> {
        Log.d(TAG, "Get favourites detailed. product: $productId")

        // A null productId never reaches the service, and the returned Single fails with
        // IllegalArgumentException once it is subscribed.
        return productId?.let {
            Log.d(TAG, "Attempting to retrieve favourites.")
            favouriteService.getFavouritesListDetailed(productId)
        }
            ?: Single.error {
                Log.e(TAG, "Could not retrieve the favourites. One of the arguments is null!")
                IllegalArgumentException()
            }
    }

    override fun getFavourites(productId: String?): Single<ProductFavoriteActivities> {
        Log.d(TAG, "Get favourites. product: $productId")

        // Mirrors getFavouritesDetailed and differs only in the service method and the result
        // type.
        return productId?.let {
            Log.d(TAG, "Attempting to retrieve favourites.")
            favouriteService.getFavouritesList(productId)
        }
            ?: Single.error {
                Log.e(TAG, "Could not retrieve the favourites. One of the arguments is null!")
                IllegalArgumentException()
            }
    }

    // Toggles the state: a favourited activity is removed, otherwise it is added.
    override fun updateFavourite(
        productId: String?,
        favouriteId: String?,
        isFavourite: Boolean?
    ): Completable {
        Log.d(
            TAG,
            "Attempting to update a favourite state. product: $productId, activityId: $favouriteId, isFavourite: $isFavourite"
        )

        // isFavourite has to come through multipleLet as well; when the block yields null, the
        // caller gets the error below rather than a default add.
        return multipleLet(productId, favouriteId, isFavourite) { productId, favouriteId, isFavourite ->
                if (isFavourite) {
                    Log.d(
                        TAG,
                        "The selected activity is already favourited. Attempting to delete from favourites."
                    )
                    // Example: isFavourite = true for product "p1" and activity "a7" returns
                    // deleteFavourite("p1", "a7"), whose own logs and null check run again, and
                    // the caller receives that inner Completable unchanged.
                    deleteFavourite(productId, favouriteId)
                } else {
                    Log.d(
                        TAG,
                        "The selected activity is not favourited. Attempting to add to favourites."
                    )
                    // Language and country are read from LanguageManager at call time and the
                    // brand is fixed here; a null selectedLocale gives a null country, which then
                    // goes through addFavourite's own multipleLet check.
                    addFavourite(
                        productId,
                        favouriteId,
                        LanguageManager.language,
                        "Norvino",
                        LanguageManager.selectedLocale?.country
                    )
                }
            }
            ?: Completable.error {
                Log.e(TAG, "Could not update the favourite. One of the arguments is null!")
                IllegalArgumentException()
            }
    }

    /**
     * Resolves a dependency lazily from Koin through the held application; because it is inline
     * and reified, callers write inject<SomeType>() with no class argument.
     */
    inline fun <reified T : Any> inject(): Lazy<T> = application.inject<T>()
}
