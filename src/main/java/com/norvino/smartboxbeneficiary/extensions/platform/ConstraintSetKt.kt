package com.norvino.smartboxbeneficiary.extensions.platform

import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

/**
 * Sets the view's alpha, and hides it (keeping its place in the layout) when the alpha is 0.
 */
fun ConstraintSet.updateAlphaAndVisibility(viewId: Int, alpha: Float) {
    setAlpha(viewId, alpha)
    setVisibility(viewId, if (alpha > 0f) View.VISIBLE else View.INVISIBLE)
}
