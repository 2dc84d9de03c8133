/*
 * Waits for the view's first layout pass with a nonzero size, then unregisters itself and asks the
 * activity to reset its content offset to 0.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.view.View
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout

class AfterMeasuredOffsetListener(private val measuredView: View, private val activity: BoxDetailsActivity): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (measuredView.measuredWidth > 0 && measuredView.measuredHeight > 0) {
            // Removing the listener first makes the reset run once.
            measuredView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                measuredView as CoordinatorLayout
                activity.updateContentOffset(0)
        }
    }
}
