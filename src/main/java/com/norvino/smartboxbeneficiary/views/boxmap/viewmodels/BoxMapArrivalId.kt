/*
 * A mapping function that returns the box's id, or null when the box is null.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.state.states.Box

internal object BoxMapArrivalId : (Box?) -> String? {

    override fun invoke(box: Box?): String? {
        return box?.id
    }

}
