/*
 * Waits for the measured view's first layout with a positive size, then pads the end of the search
 * criteria text by that view's width plus one and a half margins.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingDimension

class SearchBarLayoutListener(private val measuredView: View, private val activity: BoxMapActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        measuredView.apply {
            // Layout passes with a zero width or height are ignored, and the listener stays
            // registered.
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Removing the listener first makes the padding apply only once.
                viewTreeObserver.removeOnGlobalLayoutListener(this@SearchBarLayoutListener)
                // measuredView must be a TextView, or the cast throws. Example: a width of 120 px
                // and a 24 px margin give an end padding of 144 px.
                val viewWidth = (measuredView as TextView).width
                val titleText = activity.findViewById<TextView>(R.id.search_criteria)
                // Keep the search criteria clear of the measured view; other paddings keep their defaults
                titleText.setPaddingDimension(
                        end = viewWidth + resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin))
            }
        }
    }
}
