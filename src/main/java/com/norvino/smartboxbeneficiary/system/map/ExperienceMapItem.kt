/*
 * Holds one map point for clustering: a fixed position, plus a title, snippet and activity id that
 * can change later; the getters return these fields unchanged.
 */
package com.norvino.smartboxbeneficiary.system.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class ExperienceMapItem(position:LatLng, activityId: String) : ClusterItem{

    companion object {
        const val USER_LOCATION = "usr_loc"
    }


    private val mPosition: LatLng = position
    var mTitle = ""
    var mSnipet = ""
    /**
     * Compared with the renderer's selected id to pick the pin icon.
     */
    var mActivityID = activityId


    override fun getSnippet(): String {
        return mSnipet
    }

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return mTitle
    }
}
