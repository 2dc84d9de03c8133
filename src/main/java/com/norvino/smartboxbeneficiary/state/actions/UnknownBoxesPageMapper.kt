/*
 * Takes the first page of boxes, keeps its boxes, and builds the requests for the later pages
 * through BoxesActions.requestBoxes using the given language and pageRequest. The resulting pair
 * has the shape UnknownBoxesListMapper takes.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single
import io.reactivex.functions.Function

internal class UnknownBoxesPageMapper(
        private val language: String,
        private val pageRequest: (Int, Int, String) -> Single<Page<Box>>
) : Function<Page<Box>,  //input
        Pair<List<Box>, ArrayList<Single<Page<Box>>>>> {

  override fun apply(t: Page<Box>): Pair<List<Box>, ArrayList<Single<Page<Box>>>> {
    Log.v("BoxesActions", "getUnknownAmountOfBoxes total(${t.total}) offset(${t.offset}) dataSize(${t.data.size})")
    return Pair(t.data,
            ArrayList<Single<Page<Box>>>().also {
              // The next request starts BOXES_PER_PAGE after the first page's offset, so offset 0
              // starts at BOXES_PER_PAGE. A missing offset counts as 0, and a missing total is
              // passed as a limit of 0.
              it.addAll(BoxesActions.requestBoxes(
                      startOffset = (t.offset ?: 0) + BoxesActions.BOXES_PER_PAGE,
                      countLimit = t.total ?: 0,
                      language = language,
                      function = pageRequest))
            })
            .also { Log.v("BoxesActions", "getUnknownAmountOfBoxes launching(${it.second.size})") }

  }
}
