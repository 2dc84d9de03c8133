/*
 * Shows results only while filtering and when there is more than one item or a date is set.
 * Example: filtering with one item and no date gives false, and adding a date gives true.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

import kotlin.Function3

object ShowResultsCondition : Function3<Boolean, List<Info>, Box, Boolean> {
    override fun invoke(isFiltering: Boolean, data: List<Info>, box: Box): Boolean =
            (isFiltering && (data.size > 1 || box.date != null))
}
