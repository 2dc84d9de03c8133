package com.norvino.beneficiary.core.utils

import android.view.View
import android.view.ViewGroup

/** Shows the view, fading it in when [animate]. */
fun View.visible(animate: Boolean = false) {
    if (animate && visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).start()
    } else {
        visibility = View.VISIBLE
    }
}

/**
 * Marks the view and every view in it as a booking that may be edited (their activated state), or
 * not. Input stays open either way: the guest of a paid booking fills the same form.
 */
fun View.setEditable(editable: Boolean?) {
    isActivated = editable == true
    (this as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { group.getChildAt(it).setEditable(editable) } }
}
