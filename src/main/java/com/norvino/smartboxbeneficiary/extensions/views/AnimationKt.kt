/*
 * Attaches a lambda that runs only when an animation ends; start and repeat events are ignored.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.view.animation.Animation

/**
 * Sets the animation's single listener, so it replaces any listener set earlier.
 */
fun Animation.onAnimationEnd(onAnimationEnd: () -> (Unit)) =
    setAnimationListener(object : Animation.AnimationListener {

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            onAnimationEnd.invoke()
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    })
