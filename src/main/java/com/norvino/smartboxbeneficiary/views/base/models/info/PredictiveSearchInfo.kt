/*
 * Wraps one autocomplete prediction as a list item. It has no equals override, so two instances
 * are equal only when they are the same object.
 */
package com.norvino.smartboxbeneficiary.views.base.models.info

import com.norvino.smartboxbeneficiary.models.places.NorvinoAutoCompletePrediction

class PredictiveSearchInfo(val item: NorvinoAutoCompletePrediction): Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "PredictiveSearchInfo(item=$item, headerIndex=$headerIndex)"
    }
}
