/*
 * Shows selling points as a vertical stack of plain text views, one per point, rebuilt on each
 * call to setSellingPoints.
 */
package com.norvino.beneficiary.core.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import content.SellingPoint

/**
 * The shop's selling points, one line each.
 */
class SellingPointsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setSellingPoints(sellingPoints: List<SellingPoint>) {
        // Clearing first makes each call replace the lines rather than append to them.
        removeAllViews()
        sellingPoints.forEach { point -> addView(TextView(context).apply { text = point.text }) }
    }
}
