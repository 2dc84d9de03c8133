/*
 * Maps a box to its activities, filter and date as one triple, so all three can be watched
 * together.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box

import org.threeten.bp.LocalDate

object BoxActivitiesFilterDate : (Box?) -> Triple<List<BaseActivity>?, FilterInformation?, LocalDate?> {
    /**
     * A null box gives a triple of three nulls, not a null triple.
     */
    override fun invoke(it: Box?): Triple<List<BaseActivity>?, FilterInformation?, LocalDate?> =
            Triple(it?.activities, it?.filter, it?.date)
}
