/*
 * Sets compound drawables on text views and exposes their text as Rx string streams, with or
 * without the current text.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.jakewharton.rxbinding2.widget.RxTextView
import com.norvino.smartboxbeneficiary.extensions.asString
import io.reactivex.Observable

fun TextView.setDrawable(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) {
    // This is the relative variant: left maps to start and right to end, so the two swap in
    // right-to-left layouts.
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        left,
        top,
        right,
        bottom
    )
}

/**
 * Resource id 0, the default, leaves that side without a drawable.
 */
fun TextView.setDrawable(
    @DrawableRes left: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes right: Int = 0,
    @DrawableRes bottom: Int = 0
) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        left,
        top,
        right,
        bottom
    )
}

/**
 * Skips the text RxBinding emits on subscribe; textChangesWithInitial keeps it.
 */
fun TextView.textChanges(): Observable<String> = RxTextView.textChanges(this).skipInitialValue().asString()

fun TextView.textChangesWithInitial(): Observable<String> = RxTextView.textChanges(this).asString()
