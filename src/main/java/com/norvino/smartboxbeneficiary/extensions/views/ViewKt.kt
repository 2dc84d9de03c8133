/*
 * Extension helpers for Android views: opening and closing the soft keyboard, screen bounds,
 * visibility, padding, alpha fades, enable and disable, and RxJava streams of clicks and focus
 * changes. The show and hide fades work as a pair on the view's alpha. A hide leaves alpha at 0
 * and sets visibility only when its fade ends. A show makes the view VISIBLE at once and fades
 * alpha back to 1. The click-binding helpers subscribe and observe on the Android main thread and
 * return the Disposable, which the caller must keep to stop the binding.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DimenRes
import com.jakewharton.rxbinding2.view.RxView
import com.norvino.smartboxbeneficiary.extensions.isMainThread
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Log tag used by the fade helpers' verbose log lines.
 */
const val TAG = "ViewKt"

var CLICK_THROTTLE = 2000L

/**
 * Focus comes first so the keyboard attaches to this view. showSoftInput only shows, so calling
 * this while the keyboard is already shown keeps it open.
 */
fun View.showKeyboard() {
    requestFocus()
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The keyboard is found through this view's window token, so any view attached to the same window
 * can close it. With flags 0 it hides however it was shown.
 */
fun View.hideKeyboard() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * getLocationOnScreen fills x then y, and width and height extend them to right and bottom.
 * Example: a 50x30 view at (100, 200) gives Rect(100, 200, 150, 230).
 */
fun View.getBoundingRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/** Visible when true, otherwise INVISIBLE */
fun View?.setVisibilityOrInvisible(isVisible: Boolean?) =
        setVisibleOr(isVisible, View.INVISIBLE)

/** Visible when true, otherwise GONE */
fun View?.setVisibilityOrGone(isVisible: Boolean?) =
        setVisibleOr(isVisible, View.GONE)

/** Same as [View.setVisibilityOrGone], called with the view as first argument */
@JvmName("setVisibilityOrGoneOf")
fun setVisibilityOrGone(view: View?, isVisible: Boolean?) = view.setVisibilityOrGone(isVisible)

/**
 * A null view is ignored. Both null and false pick newState, so only an explicit true makes the
 * view VISIBLE.
 */
private fun View?.setVisibleOr(visible: Boolean?, newState: Int) {
    this?.apply {
        visibility = when {
            visible == true -> View.VISIBLE
            else -> newState
        }
    }
}

/**
 * Perform action after measurement and DId *NOT* Remove observer
 */
fun <T : View> T.afterMeasuredNeverRemoved(f: T.() -> Unit) =
        viewTreeObserver.addOnGlobalLayoutListener {
            // Layout passes where the view still has a zero size, for example while it is GONE,
            // are skipped. The listener stays attached and no handle to it is returned, so f runs
            // again on every later global layout where both sizes are positive.
            if (measuredWidth > 0 && measuredHeight > 0) {
                f()
            }
        }

/**
 * Perform action after measurement and DID remove observer
 */
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                // The listener is removed before f runs, so a layout that f itself triggers finds
                // no listener. f therefore runs at most once, on the first layout with both sizes
                // positive.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * Resource Dimensions
 */

fun View?.setPaddingResource(
        @DimenRes startRes: Int? = null,
        @DimenRes topRes: Int? = null,
        @DimenRes endRes: Int? = null,
        @DimenRes bottomRes: Int? = null
) {
    // A null resource id keeps that side's current padding. Passing only topRes changes just the
    // top. Resource values are converted to whole pixels.
    multipleLet(this, this?.context) { view, context ->

        view.setPadding(
                startRes?.let { context.resources.getDimensionPixelSize(it) } ?: view.paddingStart,
                topRes?.let { context.resources.getDimensionPixelSize(it) } ?: view.paddingTop,
                endRes?.let { context.resources.getDimensionPixelSize(it) } ?: view.paddingEnd,
                bottomRes?.let { context.resources.getDimensionPixelSize(it) } ?: view.paddingBottom
        )
    }
}

/**
 * The defaults read the current padding, so named arguments change only the chosen sides. Values
 * are pixels, not resource ids.
 */
fun View.setPaddingDimension(
        start: Int = paddingStart,
        top: Int = paddingTop,
        end: Int = paddingEnd,
        bottom: Int = paddingBottom
) {
    setPadding(start, top, end, bottom)
}

/**
 * function runs only when the visibility actually changes. Setting the same value twice invokes it
 * once.
 */
fun View.updateVisibility(visibility: Int, function: ((View) -> Unit)? = null) {
    if (this.visibility != visibility) {
        this.visibility = visibility
        function?.invoke(this)
    }
}

/**
 * The default duration is the platform's medium animation time. It is 0 only when the view is
 * null, in which case nothing happens.
 */
fun View?.showAnimatedView(
        duration: Long = (this?.resources?.getInteger(android.R.integer.config_mediumAnimTime)?.toLong() ?: 0),
        startDelay: Long = 0,
        function: ((View) -> Unit)? = null
) {
    this?.animate()?.setListener(null)
    this?.clearAnimation()
    Log.v(
            TAG, "showAnimatedView view(${this}) visibility(${this?.visibility}) " +
            "alpha(${this?.alpha}) ${isMainThread()} ${this?.width} ${this?.height}"
    )
    this?.apply {
        // The view is made VISIBLE and faded in even if it already was VISIBLE.
        // Alpha is not reset, so the fade starts from the current alpha, which is 0 after a hide.
        this@apply.visibility = View.VISIBLE
        run {
            Log.v(
                    TAG, "updateVisibility view(${this@apply}) visibility(${this@apply.visibility}) " +
                    "alpha(${this@apply.alpha}) ${isMainThread()} ${this@apply.width} ${this@apply.height}"
            )
            // Alpha animates from its current value to 1 over duration, after startDelay.
            animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setStartDelay(startDelay)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator?) {
                            Log.v(
                                    TAG, "updateVisibility endAction view(${this}) visibility(${this@showAnimatedView.visibility}) " +
                                    "alpha(${this@showAnimatedView.alpha}) ${isMainThread()} ${this@showAnimatedView.width} ${this@showAnimatedView.height}"
                            )
                            // On end, alpha and VISIBLE are set again before the view is handed to
                            // function.
                            alpha = 1f
                            this@showAnimatedView.visibility = View.VISIBLE
                            function?.invoke(this@apply)
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                    })
        }
    }
}

/**
 * Visibility stays unchanged while alpha fades to 0. Only at the end does the view take the target
 * state, GONE by default or INVISIBLE if given, so it keeps its layout space during the fade.
 */
fun View?.hideAnimatedView(
        duration: Long = (this?.resources?.getInteger(android.R.integer.config_mediumAnimTime)?.toLong() ?: 0),
        startDelay: Long = 0,
        visibility: Int = View.GONE,
        function: ((View) -> Unit)? = null
) {
    this?.animate()?.setListener(null)
    this?.clearAnimation()
    this?.apply {
        // Inside apply, visibility resolves to the parameter, so these logs show the target state
        // rather than the view's current one.
        Log.v(
                TAG, "hideAnimatedView view(${this@apply}) visibility(${visibility}) " +
                "alpha(${this@apply.alpha}) ${isMainThread()} ${this@apply.width} ${this@apply.height}"
        )
        animate()
                .alpha(0f)
                .setDuration(duration)
                .setStartDelay(startDelay)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        Log.v(
                                TAG, "hideAnimatedView endAction view(${this}) visibility(${visibility}) " +
                                "alpha(${this@apply.alpha}) ${isMainThread()} ${this@apply.width} ${this@apply.height}"
                        )
                        // Alpha is left at 0, which is where a later show starts its fade from.
                        // function is invoked even when the view already had the target
                        // visibility.
                        this@hideAnimatedView.updateVisibility(visibility)
                        function?.invoke(this@hideAnimatedView)
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
    }
}

/*************************************
 * Input Streams
 **************************************/

fun View.clicks(): Observable<Any> = RxView.clicks(this)

fun View.longClicks(): Observable<Any> = RxView.longClicks(this)

/**
 * RxView emits the current focus state on subscribe. Skipping it means only real changes arrive,
 * while the variant below keeps that first value.
 */
fun View.focusChanges(): Observable<Boolean> = RxView.focusChanges(this).skipInitialValue()
fun View.focusChangesWithInitial(): Observable<Boolean> = RxView.focusChanges(this)

fun View.clicksThrottle(): Observable<Unit> = clicks().throttleUnit()

fun View.longClicksThrottle(): Observable<Unit> = longClicks().throttleUnit()

/*************************************
 * Default Throttle is always Main Thread
 **************************************/

fun View.bindThrottledTouch(action: (View) -> Unit): Disposable =
        clicksThrottle()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { action(this) }

/**
 * Same as the binding above, but the caller's window is passed to throttle instead of using
 * throttleUnit.
 */
fun View.bindThrottledTouch(throttleWindow: Long, action: (View) -> Unit): Disposable =
        clicks().throttle(throttleWindow)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { action(this) }

/**
 * The previous alpha is not remembered, so enable restores 1 by default rather than the value the
 * view had before.
 */
fun View.disable(alpha: Float = 0.3f) {
    this.alpha = alpha
    isEnabled = false
}

fun View.enable(alpha: Float = 1f) {
    this.alpha = alpha
    isEnabled = true
}

/**
 * A null view is ignored. Unlike enable and disable, alpha is left untouched.
 */
fun View?.setEnabledOrDisabled(state: Boolean) {
    this?.isEnabled = state
}
