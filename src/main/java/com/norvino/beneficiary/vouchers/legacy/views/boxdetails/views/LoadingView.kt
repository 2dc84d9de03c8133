/*
 * A loading panel inflated from its own layout, whose long-wait text is hidden each time the panel
 * becomes visible and is shown three seconds later. The delayed reveal is posted on a Handler. Any
 * other visibility change, and detaching from the window, remove pending callbacks, so the text is
 * not revealed after the panel is gone.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.views

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.R.id as IdRes
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds

class LoadingView : ConstraintLayout {

    /**
     * Handler() binds to the Looper of the thread that constructs the view, so the delayed reveal
     * runs on that thread.
     */
    private val handler = Handler()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater
            .from(context)
            .inflate(LayoutIds.box_details_loading, this, true)

        layoutTransition = LayoutTransition()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater
            .from(context)
            .inflate(LayoutIds.box_details_loading, this, true)

        layoutTransition = LayoutTransition()
    }

    override fun onDetachedFromWindow() {
        // Dropping pending callbacks here stops the delayed lambda from running findViewById on a
        // detached view.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        // Only a change into VISIBLE restarts the timer. Setting VISIBLE again while already
        // visible takes the else branch and cancels any pending reveal.
        if (visibility != getVisibility() && visibility == View.VISIBLE) {
            findViewById<TextView>(IdRes.long_loading_text).visibility = View.GONE
            handler.postDelayed({
                val text = findViewById<TextView>(IdRes.long_loading_text)
                text.show()
            }, DELAY_TIME)
        } else {
            handler.removeCallbacksAndMessages(null)
        }

        super.setVisibility(visibility)
    }

    companion object {
        private const val DELAY_TIME = 3000L
    }
}
