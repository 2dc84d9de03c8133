/*
 * Projects a box onto a pair of its filter and date; when the box is null, both members of the
 * pair are null.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import org.threeten.bp.LocalDate

internal object BoxFilterDate : (Box?) -> Pair<FilterInformation?, LocalDate?> {

    override fun invoke(box: Box?): Pair<FilterInformation?, LocalDate?> {
        return Pair(box?.filter, box?.date)
    }

}
