/*
 * A ViewPager whose swiping can be switched off: while swipeEnabled is false it neither intercepts
 * nor handles touches, so children get them and pages change only from code.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var swipeEnabled = true

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.swipeEnabled) {
            super.onTouchEvent(ev)
        } else false
    }

    /**
     * Returning false here lets child views keep the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.swipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun isPagingEnabled(): Boolean = swipeEnabled
}
