/*
 * Lets a caller attach just an end block to a view animation; the other listener callbacks stay
 * empty.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

/**
 *
 * ViewPropertyAnimator.onAnimationEnd { block } extension function.
 *
 */
fun ViewPropertyAnimator.onAnimationEnd(continuation: (Animator) -> Unit) {
    // setListener replaces any listener already set on this animator.
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            continuation(animation)
        }
    })
}
