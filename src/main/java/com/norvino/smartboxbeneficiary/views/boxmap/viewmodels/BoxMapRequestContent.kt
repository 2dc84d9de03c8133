/*
 * Projects a possibly null box onto a triple of its id, filter and date. Every element is null
 * when the box itself is null.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import kotlin.Triple
import org.threeten.bp.LocalDate

internal object BoxMapRequestContent : (Box?) -> Triple<String?, FilterInformation?, LocalDate?> {

    override fun invoke(box: Box?): Triple<String?, FilterInformation?, LocalDate?> {
        return Triple(box?.id, box?.filter, box?.date)
    }

}
