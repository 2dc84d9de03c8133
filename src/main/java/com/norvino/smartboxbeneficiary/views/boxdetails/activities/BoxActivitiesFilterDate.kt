/*
 * Projects a box onto a triple of its activities, filter and date, so the three values can be
 * handled together; a null box gives three nulls.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import org.threeten.bp.LocalDate

internal object BoxActivitiesFilterDate : (Box?) -> Triple<List<BaseActivity>?, FilterInformation?, LocalDate?> {

    override fun invoke(box: Box?): Triple<List<BaseActivity>?, FilterInformation?, LocalDate?> {
        return Triple(box?.activities, box?.filter, box?.date)
    }

}
