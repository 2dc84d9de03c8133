/*
 * Returns true only for a stay box while showStayBoxes is false. A stay box with the flag set to
 * true yields false.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.state.states.Box

internal object BoxMapStayFilter : (Box, Boolean) -> Boolean {

    override fun invoke(box: Box, showStayBoxes: Boolean): Boolean {
        return (box.isStayBox() && !showStayBoxes)
    }

}
