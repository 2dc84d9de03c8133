/*
 * Maps each Unit click to code 3, ActivityDetailClickConsumer's date picker code.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Function
import kotlin.Unit

internal object ClickIndexThreeMapper : Function<Unit, Int> {
    override fun apply(it: Unit): Int = 3
}
