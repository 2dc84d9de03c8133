/*
 * Maps a box to its filter, the number of activities it displays, and its date as one triple.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import com.norvino.smartboxbeneficiary.extensions.getNumberOfActivitiesDisplayed
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box

import org.threeten.bp.LocalDate

object BoxFilterCountDate : (Box?) -> Triple<FilterInformation?, Int?, LocalDate?> {
    /**
     * With a null box every slot is null, including the count.
     */
    override fun invoke(it: Box?): Triple<FilterInformation?, Int?, LocalDate?> =
            Triple(it?.filter, it?.getNumberOfActivitiesDisplayed(), it?.date)
}
