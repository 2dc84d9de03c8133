/*
 * Builds the list of display items for the map's activities from the current box and the user's
 * favourites. A preloaded activity becomes a skeleton item, an Activity with coords becomes a full
 * item, and any other activity is dropped. A start or no-result header is then put first. Each
 * item keeps the activity's index in the box, so dropped activities leave gaps in the indices.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import androidx.arch.core.util.Function

import com.norvino.smartboxbeneficiary.api.model.FavoriteActivities
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityNoResultInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivitySkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityStartInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

internal class CurrentDataMapper(private val model: BoxMapViewModel) : Function<Pair<Box?, Array<FavoriteActivities>?>, List<Info>> {
    override fun apply(tuple: Pair<Box?, Array<FavoriteActivities>?>): List<Info> {
        val (currentBox, boxFavourites) = tuple

        val infos = arrayListOf<Info>()

        multipleLet(currentBox, boxFavourites)
            { box, favourites ->

                val activities = box.activities ?: return@multipleLet

                activities
                    .mapIndexed { idx, activity ->

                        if (activity.isPreloaded()) {
                            return@mapIndexed ActivitySkeletonInfo(idx, activity)
                        }

                        // The favourite toggle is on only when the remote flag is enabled and
                        // retail mode is not true, so a null retail value counts as off. Favourite
                        // status comes from a linear search of the favourites by id.
                        if (activity.coords != null && activity is Activity) {
                            return@mapIndexed ActivityInfo(
                                idx,
                                activity,
                                enableFavourites = FirebaseRemoteConfiguration.isFavouriteFeatureEnabled
                                        && model.retailModeLive.value != true,
                                isFavourite = favourites.find { fav -> fav.id == activity.id } != null
                            )
                        }

                        // Activities that are neither preloaded nor placeable on the map become
                        // null here, and the next step removes them.
                        null
                    }
                    .mapNotNull { it }
                    .let {
                        infos.addAll(it)

                        Log.v(
                            "BoxMapViewModel",
                            "Update activities(${activities.size}) updated to (${infos.size})"
                        )

                        val someActivitiesHasCoords =
                            activities.any { activity -> activity.coordinates != null }

                        // The header test reads the coordinates property, not coords. For example,
                        // three non-preloaded activities without coordinates give no items and no
                        // header, while an empty list gets the no-result header. Any activity with
                        // coordinates adds a start header if items exist and a no-result header if
                        // none do.
                        if (someActivitiesHasCoords || activities.isEmpty()) {
                            infos.add(
                                0,
                                if (infos.size == 0) ActivityNoResultInfo() else ActivityStartInfo()
                            )
                        }
                    }
            }

        return infos
    }
}
