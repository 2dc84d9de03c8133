/*
 * Declares a source of card views looked up by position, with one shared base elevation that can
 * be changed and a fixed elevation factor constant.
 */
package com.norvino.smartboxbeneficiary.views.base.adapters

import androidx.cardview.widget.CardView

interface CardAdapter {
    var baseElevation: Float

    fun getCount(): Int
    fun getCardViewAt(position: Int): CardView?

    companion object {
        const val MAX_ELEVATION_FACTOR = 3
    }
}
