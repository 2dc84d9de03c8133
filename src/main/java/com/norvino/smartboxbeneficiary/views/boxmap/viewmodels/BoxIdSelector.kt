/*
 * Maps a box to its id, giving null when the box is null.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.state.states.Box

internal object BoxIdSelector: Function1<Box?, String?> {
    override fun invoke(box: Box?): String? {
        return box?.id
    }
}
