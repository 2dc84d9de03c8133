/*
 * An Action that, when run, asks the view model for favourites using the product and activity ids
 * it was built with.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Action

internal class FavouriteClickAction(private val viewModel: ActivityDetailViewModel, private val productId: String, private val activityId: String) : Action {
    override fun run() {
        viewModel.getFavourites(productId, activityId)
    }
}
