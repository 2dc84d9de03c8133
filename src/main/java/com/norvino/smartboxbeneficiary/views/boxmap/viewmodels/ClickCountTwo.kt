/*
 * Maps every Unit emission to the constant 2, whatever the input.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import io.reactivex.functions.Function

internal object ClickCountTwo: Function<Unit, Int> {
    override fun apply(it: Unit) = 2
}
