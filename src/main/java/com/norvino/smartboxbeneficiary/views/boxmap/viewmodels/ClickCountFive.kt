/*
 * Maps every Unit emission to the constant 5, whatever the input.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import io.reactivex.functions.Function

internal object ClickCountFive: Function<Unit, Int> {
    override fun apply(it: Unit) = 5
}
