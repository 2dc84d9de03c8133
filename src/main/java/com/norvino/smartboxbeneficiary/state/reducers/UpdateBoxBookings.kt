/*
 * Applies a booking to the box with the given id and returns all boxes, with the rest unchanged.
 * It also writes the boxes to local storage.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.updateUserBoxesOnStorage
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking

import java.util.SortedMap

internal class UpdateBoxBookings(
    private val state: BoxesState
) : Function2<String, CurrentActivityBooking?, SortedMap<String, Box>> {
    override operator fun invoke(
        boxId: String,
        booking: CurrentActivityBooking?
    ): SortedMap<String, Box> {
        val boxes = state.boxes
        var updatedBoxes = boxes.filter { it.key == boxId }.toSortedMap()

        // Only boxId is already in updatedBoxes, so only that box gets
        // updateCurrentActivityBooking, and the others fall back to themselves. For example, with
        // boxes a and b and boxId b, a is kept and b is updated. An unknown boxId returns every
        // box unchanged.
        for ((id, box) in state.boxes) {
            updatedBoxes = updatedBoxes.plus(
                id to (updatedBoxes[id]?.updateCurrentActivityBooking(booking) ?: box)
            ).toSortedMap()
        }

        // save boxes to local storage
        state.updateUserBoxesOnStorage(updatedBoxes.values.toList())

        return updatedBoxes
    }
}
