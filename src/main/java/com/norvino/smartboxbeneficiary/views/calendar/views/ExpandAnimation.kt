/*
 * Animates a view's width linearly from startWidth to targetWidth by rewriting its FrameLayout
 * width on each frame.
 */
package com.norvino.smartboxbeneficiary.views.calendar.views

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout

class ExpandAnimation(internal var view: View, internal val targetWidth: Int, internal var startWidth: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // Halfway through, a start of 100 and a target of 300 give 200. Views whose params aren't
        // FrameLayout.LayoutParams are left unchanged.
        val value: Float = startWidth + (targetWidth - startWidth) * interpolatedTime
        (view.layoutParams as? FrameLayout.LayoutParams)?.apply {
            this.width = value.toInt()
            view.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

}
