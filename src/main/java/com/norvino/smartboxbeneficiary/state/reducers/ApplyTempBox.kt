/*
 * Returns the state's temporary box merged with the given box, or the given box itself when no
 * temporary box is set.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState

internal class ApplyTempBox(
    private val state: BoxesState
) : Function1<Box, Box> {
    override operator fun invoke(box: Box): Box = state.tempBox?.let { tempBox ->
        tempBox.merge(box)
    } ?: box
}
