/*
 * Maps every Unit emission to the constant 1, whatever the input.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import io.reactivex.functions.Function

internal object ClickCountOne: Function<Unit, Int> {
    override fun apply(it: Unit) = 1
}
