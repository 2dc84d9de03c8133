/*
 * Opens FavouritesActivity with the box id, product id, an optional origin screen and a homepage
 * flag. Its slide_up and do_nothing animations are defaults that the caller may replace. asBundle
 * fills the Bundle one entry at a time instead of using bundleOf.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.favourites.activities.FavouritesActivity

class OpenFavouritesCommand(
    activity: Activity,
    boxId: String,
    productId : String,
    originScreen: String?,
    isFromHomePage: Boolean = false,
    enterAnimation: Int = R.anim.slide_up,
    exitAnimation: Int = R.anim.do_nothing
) :
        OpenActivityCommand<FavouritesActivity>(
                activityClass = FavouritesActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId, productId, originScreen, isFromHomePage),
                enterAnimation = enterAnimation,
                exitAnimation = exitAnimation)
{

    companion object {
        const val TAG = "OpenFavouritesCommand"

        /**
         * The return type is inferred as Bundle from apply. These keys have no dot separator,
         * unlike those of the other commands, so any reader must use exactly these strings.
         */
        fun asBundle(boxId: String, productId: String, originScreen: String?, isFromHomePage: Boolean) =
                Bundle().apply {
                    putString("FavouritesActivityBoxIdKey", boxId)
                    putString("FavouritesActivityProductIdKey", productId)
                    // putString accepts null, so a missing origin screen is stored as a null entry
                    // under this key rather than left out.
                    putString("FavouritesActivityOriginScreenKey", originScreen)
                    putBoolean("FavouritesActivityIsFromHomepageKey", isFromHomePage)
                }
    }
}
