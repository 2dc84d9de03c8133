/*
 * Rebuilds a page around a new box list, keeping the captured page's total and offset.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.Box

import io.reactivex.functions.Function

internal class BoxPageMapper(private val page: BoxesActions.Page<Box>) : Function<List<Box>, BoxesActions.Page<Box>> {

    override fun apply(it: List<Box>) = BoxesActions.Page(page.total, page.offset, it)
}
