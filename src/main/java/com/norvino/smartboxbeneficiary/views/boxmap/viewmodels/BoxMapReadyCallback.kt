/*
 * Wires the ready map into BoxMapViewModel: it stores the map on the view model, enables gestures,
 * and may move the camera. It then sets isMapReadyLive and, last, attaches a MapIdleListener built
 * from the same view model.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box

internal class BoxMapReadyCallback(private val viewModel: BoxMapViewModel) : OnMapReadyCallback {

    /**
     * When map is ready focus is on the first activity and isMapReadyLive is set to true.
     */
    override fun onMapReady(map: GoogleMap) {
        viewModel.apply {
            googleMap = map
            map.uiSettings.setAllGesturesEnabled(true)
            val activities: MutableList<BaseActivity>? = currentBoxLive.value?.activities
            // A missing or empty activity list skips the camera move. get(0) runs only when the
            // size is above zero.
            if ((activities?.size ?: 0) > 0) {
                val coords: LatLng? = currentBoxLive.value?.activities?.get(0)?.coords
                if (coords != null) {
                    val update = CameraUpdateFactory.newLatLngZoom(
                        coords,
                        10F
                    )
                    map.moveCamera(update)
                }
            }
            isMapReadyLive.value = true
            // googleMap was assigned above, so this safe call reaches the map just received.
            googleMap?.setOnCameraIdleListener(MapIdleListener(viewModel))
        }
    }

}
