/*
 * Error handler that swallows any Throwable and yields the captured box unchanged.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.Box

import io.reactivex.functions.Function

internal class BoxFallback(private val box: Box) : Function<Throwable, Box> {

    override fun apply(it: Throwable) = box
}
