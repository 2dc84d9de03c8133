package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.Page
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single
import io.reactivex.functions.Function

internal class UnknownBoxesListMapper(private val pair: Pair<List<Box>, ArrayList<out Single<Page<Box>>>>) : Function<List<Page<Box>>,    //receiving this list
        List<Box>> {   //Want to get this list
  /**
   * Flattens the first page's boxes and then each later page's boxes, in page order. Duplicates
   * across pages are kept.
   */
  override fun apply(resultingBoxesList: List<Page<Box>>): List<Box> = ArrayList<Box>().also {
    list ->
    list.addAll(pair.first)   //Put the initial Boxes list

    //Add the boxes of each resulting page
    resultingBoxesList.forEach { list.addAll(it.data) }
    Log.v("BoxesActions", "getUnknownAmountOfBoxes finalDataSize(${list.size})")
  }
}
