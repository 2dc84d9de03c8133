/*
 * Attaches mapped experience details to the captured box's booking by copying both. A box with no
 * booking comes back unchanged.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails

import io.reactivex.functions.Function

internal class BoxExperienceMapper(private val box: Box) : Function<ExperienceDetails, Box> {

    override fun apply(experienceDetails: ExperienceDetails) =
            box.copy(booking = box.booking?.copy(experienceDetails = experienceDetails))
}
