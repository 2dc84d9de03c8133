/*
 * Yields true only when the arrival date is enabled and nothing is loading.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import io.reactivex.functions.BiFunction

object ArrivalDateAndNotLoading : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(arrivalDateEnabled: Boolean, loading: Boolean): Boolean = arrivalDateEnabled && !loading
}
