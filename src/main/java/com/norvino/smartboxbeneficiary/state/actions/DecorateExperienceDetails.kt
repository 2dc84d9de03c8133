/*
 * Wraps experience details in an already-succeeded Single, paired with a false problem flag, which
 * is the shape BoxDetailsCombiner expects.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails

import io.reactivex.Single
import io.reactivex.functions.Function

internal object DecorateExperienceDetails : Function<ExperienceDetails, Single<Pair<Boolean, ExperienceDetails?>>> {

    override fun apply(it: ExperienceDetails): Single<Pair<Boolean, ExperienceDetails?>> = Single.just(Pair(false, it))
}
