/*
 * Carries out a product's favourites operations, passing each one straight to the matching
 * ProductApi call. Every method builds a fresh ProductApi from the endpoint that EndpointProvider
 * returns for the application instance, so a changed endpoint applies from the next call on. Each
 * returned stream is set to subscribe through subscribeOnIO and deliver through observeOnMain. The
 * class keeps no state between calls.
 */
package com.norvino.smartboxbeneficiary.services.favourites

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivities
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivitiesDetailed
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.rx.observeOnMain
import com.norvino.smartboxbeneficiary.extensions.rx.subscribeOnIO

import io.reactivex.Completable
import io.reactivex.Single

class FavouritesService : IFavouritesService {

    override fun getFavouritesList(productId: String): Single<ProductFavoriteActivities> {
        // Built per call instead of held in a field, so the endpoint is looked up again at the
        // moment of each request.
        val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))

        return api.getActivitiesFavoritesByProductAsync(productId)
            .subscribeOnIO()
            .observeOnMain()
    }

    override fun getFavouritesListDetailed(productId: String): Single<ProductFavoriteActivitiesDetailed> {
        val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
        // Same flow as the plain list, but the response uses the detailed model.
        return api.getDetailedActivitiesFavoritesByProductAsync(productId)
            .subscribeOnIO()
            .observeOnMain()
    }

    override fun addFavourite(productId: String, favourite: FavoriteActivity): Completable {
        val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))

        return api.sendActivityFavoritesByProductAsync(productId, favourite)
            .subscribeOnIO()
            .observeOnMain()
    }

    /**
     * The favourite to delete is named by its own id within the given product.
     */
    override fun removeFavourite(productId: String, favouriteId: String): Completable {
        val api = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))

        return api.deleteActivitiesFavoritesByProductAsync(productId, favouriteId)
            .subscribeOnIO()
            .observeOnMain()
    }

    companion object {
        const val TAG = "FavouritesService"
    }
}
