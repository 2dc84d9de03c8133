package com.norvino.beneficiary.common_ui.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable

/**
 * Calls [onLayout] with [view] after each layout pass of its tree, until the returned listener is
 * removed from the view's ViewTreeObserver.
 */
fun createGlobalLayoutListener(view: View, onLayout: (View) -> Unit): ViewTreeObserver.OnGlobalLayoutListener =
    ViewTreeObserver.OnGlobalLayoutListener { onLayout(view) }.also { view.viewTreeObserver.addOnGlobalLayoutListener(it) }

/** Calls [onLayout] after each layout pass, until the returned listener is removed. */
fun View.onGlobalLayout(onLayout: () -> Unit): ViewTreeObserver.OnGlobalLayoutListener =
    createGlobalLayoutListener(this) { onLayout() }

/** Sets the paddings named, keeping the others. */
fun View.setPadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) = setPadding(left, top, right, bottom)

/** Pads the view by the system bars' insets, on top and at the bottom as asked. */
fun View.applyInsets(top: Boolean = true, bottom: Boolean = true) {
    val initialTop = paddingTop
    val initialBottom = paddingBottom
    setOnApplyWindowInsetsListener { view, insets ->
        view.setPadding(
            top = initialTop + if (top) insets.systemWindowInsetTop else 0,
            bottom = initialBottom + if (bottom) insets.systemWindowInsetBottom else 0
        )
        insets
    }
    requestApplyInsets()
}

/** Moves the view behind its siblings. */
fun View.sendToBack() {
    val parent = parent as? ViewGroup ?: return
    parent.removeView(this)
    parent.addView(this, 0)
}

fun View.touchEvents(): Observable<MotionEvent> = RxView.touches(this)
