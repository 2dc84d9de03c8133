/*
 * Combines every page request for a list of boxes into one list of pages, in the order the
 * requests are held. It then hands the result, with the original pair, to UnknownBoxesListMapper.
 * If any page request fails, the whole result fails.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.Box

import io.reactivex.Single
import io.reactivex.functions.Function

import java.util.ArrayList

/**
 * The first element of the pair is passed on untouched to the list mapper, and the second holds
 * the page requests.
 */
object UnknownAmountOfBoxesMapper : Function<Pair<List<Box>, ArrayList<Single<BoxesActions.Page<Box>>>>, Single<List<Box>>> {

    override fun apply(pair: Pair<List<Box>, ArrayList<Single<BoxesActions.Page<Box>>>>): Single<List<Box>> {

        val pages = pair.second
        // Zipping an empty list would never emit, so fall back to an empty result
        val zipped: Single<List<BoxesActions.Page<Box>>> = if (pages.isEmpty()) {
            Single.just(emptyList())
        } else {
            // Single.zip hands back the results as an untyped array, so the cast restores the page
            // type.
            @Suppress("UNCHECKED_CAST")
            Single.zip(pages) { results -> results.toList() as List<BoxesActions.Page<Box>> }
        }

        // The whole pair goes to the mapper, so it sees the first list alongside the zipped pages.
        return zipped.map(UnknownBoxesListMapper(pair))
    }
}
