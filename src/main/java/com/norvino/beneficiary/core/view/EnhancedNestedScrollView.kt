package com.norvino.beneficiary.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * Custom NestedScrollView that supports
 * touch interception callbacks.
 */
class EnhancedNestedScrollView
    /**
     * The two-argument constructor is needed for inflation from XML.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : NestedScrollView(context, attrs, defStyleAttr) {
        private var touchInterceptListener: ((MotionEvent?) -> Unit)? = null

        /**
         * Notifies the listener of every touch event dispatched to this view.
         *
         * @param ev The MotionEvent representing the touch event.
         * @return true if the event was handled by this view or its children.
         */
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // The listener sees the event before any scrolling or child handling.
            touchInterceptListener?.invoke(ev)
            return super.dispatchTouchEvent(ev)
        }

        /**
         * Notifies the listener of touch events before they are dispatched to child views.
         *
         * @param ev The MotionEvent being intercepted.
         * @return true to stop delivery of the event to child views and handle it here.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // The super dispatch above can call this too, so the same event may reach the listener
            // twice.
            touchInterceptListener?.invoke(ev)
            return super.onInterceptTouchEvent(ev)
        }

        /**
         * Registers a callback to be notified
         * when a touch event is intercepted within this view.
         *
         * @param listener Lambda or function reference to handle touch events.
         */
        fun setOnTouchInterceptedListener(listener: (MotionEvent?) -> Unit) {
            // Only one listener is held; a new one replaces the old.
            touchInterceptListener = listener
        }
    }
