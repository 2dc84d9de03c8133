/*
 * Maps each Unit click to code 1, ActivityDetailClickConsumer's main action code.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.functions.Function
import kotlin.Unit

internal object ClickIndexOneMapper : Function<Unit, Int> {
    override fun apply(it: Unit): Int = 1
}
