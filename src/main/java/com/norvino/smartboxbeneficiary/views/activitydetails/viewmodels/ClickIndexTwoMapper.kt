/*
 * Maps each Unit click to code 2, ActivityDetailClickConsumer's overall ratings code.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Function
import kotlin.Unit

internal object ClickIndexTwoMapper : Function<Unit, Int> {
    override fun apply(it: Unit): Int = 2
}
