/*
 * Moves the view model's map camera, either at once or animated, and tells the completion callback
 * whether the move finished.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

internal class CameraMoveRunnable(
    private val model: BoxMapViewModel,
    private val animate: Boolean,
    private val cameraUpdate: CameraUpdate,
    private val completion: (Boolean) -> Unit
): Runnable {

    override fun run() {
        // An instant move reports true right away and then asks the view model whether to move to
        // an activity; the animated path skips that check.
        if (!animate) {
            model.googleMap?.moveCamera(cameraUpdate)
            completion.invoke(true)
            model.checkIfNeedsToMoveToActivity(model.markerCount, model.currentActivityIndex)
        } else {
            // If googleMap is null, the animated path never calls completion, while the instant
            // path above still reports true.
            model.googleMap?.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    completion.invoke(true)
                }

                override fun onCancel() {
                    completion.invoke(false)
                }
            })
        }
    }
}
