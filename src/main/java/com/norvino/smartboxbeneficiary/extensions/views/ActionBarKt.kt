/*
 * Configures the action bar's home-as-up button: a Style picks one of two drawable variants for a
 * back or close icon, and each choice ends in setupToolbarButton, which enables the up affordance
 * and installs the icon.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBar
import com.norvino.smartboxbeneficiary.R

/**
 * On a null action bar the safe call skips the whole setup.
 */
fun ActionBar?.setupToolbarBackButton(style: Style = Style.DARK) {
    when (style) {
        Style.DARK -> this?.setupToolbarButton(R.drawable.ic_chevron_color_back_selector)
        Style.LIGHT -> this?.setupToolbarButton(R.drawable.ic_back_2)
    }

}


fun ActionBar?.setupToolbarCloseButton(style: Style = Style.DARK) {
    when (style) {
        Style.DARK -> this?.setupToolbarButton(R.drawable.ic_i_chevron_close)
        Style.LIGHT -> this?.setupToolbarButton(R.drawable.ic_chevron_close_white)
    }

}

fun ActionBar.setupToolbarButton(@DrawableRes resId: Int) {
    setDisplayHomeAsUpEnabled(true)
    setHomeAsUpIndicator(resId)
}

fun ActionBar.setupToolbarButton(drawable: Drawable) {
    setDisplayHomeAsUpEnabled(true)
    setHomeAsUpIndicator(drawable)
}
