/*
 * Hides a TextView through setVisible(false) when the animation it listens to ends, which Android
 * also reports after a cancel; the date picker attaches it to value fade-outs.
 */
package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView

import com.norvino.beneficiary.core.utils.setVisible

internal class HideOnAnimationEndListener(private val view: TextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.setVisible(false)
    }
}
