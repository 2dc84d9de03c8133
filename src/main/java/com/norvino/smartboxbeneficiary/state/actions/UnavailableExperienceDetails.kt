/*
 * Maps any Throwable to a true problem flag with null details, the case BoxDetailsCombiner treats
 * as failure.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails

import io.reactivex.functions.Function

internal object UnavailableExperienceDetails : Function<Throwable, Pair<Boolean, ExperienceDetails?>> {

    override fun apply(it: Throwable): Pair<Boolean, ExperienceDetails?> {
        return Pair(true, null)
    }
}
