package com.norvino.smartboxbeneficiary.extensions.platform

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Fills the drawable with color. The drawable is mutated first, so other users of the same
 * resource keep their color.
 */
fun Drawable.setDrawableColor(@ColorInt color: Int) {
    when (val drawable = mutate()) {
        is GradientDrawable -> drawable.setColor(color)
        is ShapeDrawable -> drawable.paint.color = color
        is ColorDrawable -> drawable.color = color
        else -> DrawableCompat.setTint(drawable, color)
    }
}
