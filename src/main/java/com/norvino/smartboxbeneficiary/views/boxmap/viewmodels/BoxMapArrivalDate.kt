/*
 * Turns a pair of a flag and a box into a Boolean by passing both to BoxMapStayFilter through
 * multipleLet.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import androidx.arch.core.util.Function
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.Box
import kotlin.Pair

internal object BoxMapArrivalDate : Function<Pair<Boolean, Box>, Boolean> {

    override fun apply(arrivalDate: Pair<Boolean, Box>): Boolean {
        // The pair's parts are swapped to fit BoxMapStayFilter's (Box, Boolean) order, and a null
        // result becomes false.
        return multipleLet(arrivalDate.second, arrivalDate.first, BoxMapStayFilter) ?: false
    }

}
