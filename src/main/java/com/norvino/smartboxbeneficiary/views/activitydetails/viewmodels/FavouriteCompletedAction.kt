/*
 * Completion hook for the favourite update; it runs but does nothing with its stored handler or
 * ids.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Action

class FavouriteCompletedAction(
    private val handler: FavouriteClickHandler,
    private val activityId: String,
    private val productId: String
) : Action {

    override fun run() = Unit
}
