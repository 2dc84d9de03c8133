/*
 * Spins its image about its own centre, a full turn each second with no easing, until
 * stopAnimation clears it.
 */
package com.norvino.beneficiary.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

/**
 * Loading indicator: its image turns on itself from startAnimation until stopAnimation.
 */
class LoadingAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * Pivot values of 0.5 relative to the view put the axis at its centre; calling again replaces
     * the running animation.
     */
    fun startAnimation() = startAnimation(
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
        }
    )

    fun stopAnimation() = clearAnimation()
}
