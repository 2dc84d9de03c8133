/*
 * Contract for a product's favourite activities. Reads return a Single of the list in plain or
 * detailed form. Writes return a Completable that only signals success or failure.
 */
package com.norvino.smartboxbeneficiary.services.favourites

import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivities
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivitiesDetailed

import io.reactivex.Completable
import io.reactivex.Single

interface IFavouritesService {
    fun getFavouritesList(productId: String): Single<ProductFavoriteActivities>
    fun getFavouritesListDetailed(productId: String): Single<ProductFavoriteActivitiesDetailed>
    fun addFavourite(productId: String, favourite: FavoriteActivity): Completable
    fun removeFavourite(productId: String, favouriteId: String): Completable
}
