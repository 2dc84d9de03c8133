/*
 * Maps each Unit click to code 4, ActivityDetailClickConsumer's booking web view code.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Function
import kotlin.Unit

internal object ClickIndexFourMapper : Function<Unit, Int> {
    override fun apply(it: Unit): Int = 4
}
