/*
 * Reacts to new display data paired with the current box by updating BoxMapActivity's card list,
 * toolbar title and map markers. Markers are placed at once only when the box's activity count
 * equals its total experience count, the model has no markers yet and the activity reports
 * locations for those activities. Otherwise the observer sets needsToAddMarkers on the activity
 * instead.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class DisplayDataObserver(val activity: BoxMapActivity) : Observer<Pair<List<Info>?, Box?>?> {
    override fun onChanged(activities: Pair<List<Info>?, Box?>?) {
        activities?.let {
            val data = it.first
            val currentBox = it.second
            Log.v("BoxMapActivity", "Update displayData size(${data?.size}) filter(${currentBox?.filter} date(${currentBox?.date})")
            // A null data list skips every update below, including the needsToAddMarkers flag.
            data?.let {
                Log.d("BoxMapActivity", "displayData " + data.size)
                // With exactly one item, the card list is positioned at index 0 before the adapter
                // gets the data.
                if (data.size == 1) {
                    activity.positionCardList(0)
                }
                currentBox?.name?.let { name ->
                    activity.setBoxMapToolbarTitle(name)
                }
                // The adapter gets a new mutable copy of the list.
                activity.adapter.update(data.toMutableList())

                val model = activity.model
                activity.mapClusterManager?.let {
                    // A box without activities counts as 0. A null totalExperienceCount blocks the
                    // marker path.
                    val totalCount = currentBox?.activities?.size ?: 0
                    val totalCountNow = currentBox?.totalExperienceCount
                    // Example: 12 activities, totalExperienceCount 12, markerCount 0 and known
                    // locations add the markers now. With 11 of 12 loaded, the flag below is set.
                    if ((totalCountNow != null) && (totalCount == totalCountNow) && (model.markerCount == 0) &&
                            activity.alreadyHasLocations(currentBox?.activities)) {
                        activity.mapClusterManager?.clearItems()
                        // addMarkers returns the cluster manager, which is stored back on the
                        // activity.
                        activity.mapClusterManager = model.addMarkers(activity.mapClusterManager)
                        activity.showLoading(false)
                        val list = activity.findViewById<RecyclerView>(R.id.map_experience_list)
                        // Positioning is posted to the list, so it runs after the current pass.
                        list.post {
                            activity.positionCardList(0)
                        }
                        Log.d("BoxMapActivity", " -- Markers added --")
                        // Returning here skips setting needsToAddMarkers.
                        return
                    }
                }

                activity.needsToAddMarkers = true
                Log.d("BoxMapActivity", " -- Needs to add Markers --")
            }
        }
    }
}
