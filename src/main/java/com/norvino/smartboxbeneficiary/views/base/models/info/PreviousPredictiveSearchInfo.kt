/*
 * Rebuilds an earlier place search as a filter item by passing its name, coordinates and radius,
 * each possibly null, into a FilterInformation for the parent. It also keeps them as its own
 * fields for toString.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import android.location.Location

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

class PreviousPredictiveSearchInfo(val name: String? = null, val coordinates: Location? = null, val radius: String? = null): FilterInfo(FilterInformation(name = name, coordinates = coordinates, radius = radius)) {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "PreviousPredictiveSearchInfo(name=$name, coordinates=$coordinates, radius=$radius, headerIndex=$headerIndex)"
    }
}
