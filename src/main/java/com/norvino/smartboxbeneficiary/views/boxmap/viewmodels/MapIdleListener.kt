/*
 * When the camera stops, records whether the map has left the view model's saved target or zoom,
 * then passes the idle event on to the cluster manager.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.google.android.gms.maps.GoogleMap
import com.norvino.smartboxbeneficiary.system.utilities.Log

internal class MapIdleListener(private val model: BoxMapViewModel): GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        Log.d("BoxMapViewModel", "OnCameraIdleListener")
        model.mapMovedLive.value = model.cameraTarget != model.googleMap?.cameraPosition?.target
                || model.centerMapZoom != model.googleMap?.cameraPosition?.zoom

        model.clusterManager?.get()?.onCameraIdle()
    }
}
