/*
 * Adapts ShowResultsCondition to an arch Function over a triple of nullable values, handing the
 * three members to it through multipleLet.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import androidx.arch.core.util.Function

import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

object ShowResultsMapper : Function<Triple<Boolean?, List<Info>?, Box?>, Boolean?> {
    override fun apply(input: Triple<Boolean?, List<Info>?, Box?>): Boolean? {
        // The nullable result of multipleLet is returned unchanged.
        return multipleLet(input.first, input.second, input.third, ShowResultsCondition)
    }
}
