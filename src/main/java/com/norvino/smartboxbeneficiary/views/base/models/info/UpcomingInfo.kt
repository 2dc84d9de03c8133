/*
 * Extends BoxInfo with its own headerIndex and folds that index into the inherited equality and
 * hash.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

class UpcomingInfo(
    box: Box,
    headerType: HeaderType,
    loading: Boolean
) :
    BoxInfo(box, headerType, loading)  {

        override var headerIndex: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so subclasses and other BoxInfo types never compare
        // equal to an UpcomingInfo.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as UpcomingInfo

        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from BoxInfo's hash.
        var result = super.hashCode()
        result = 31 * result + headerIndex
        return result
    }
    }
