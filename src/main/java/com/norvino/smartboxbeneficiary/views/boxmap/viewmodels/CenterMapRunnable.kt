/*
 * Clears the renderer's selected activity and renders again, then centers the map, animated or
 * not, on the bounds built from the view model's builder.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.system.map.ExperienceClusterRenderer

internal class CenterMapRunnable(
    private val renderer: ExperienceClusterRenderer,
    private val model: BoxMapViewModel,
    private val animate: Boolean
): Runnable {
    override fun run() {
        renderer.selectedActivityId = null
        renderer.render(false)
        model.builder.build().let {
            model.centerMap(it, animate)
        }
    }
}
