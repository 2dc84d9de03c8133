/*
 * Once the watched text view has a nonzero size, unregisters itself and sets the search criteria
 * field's end padding from that view's width.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingDimension

class SearchBarPaddingListener(private val measuredView: View, private val activity: BoxDetailsActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (measuredView.measuredWidth > 0 && measuredView.measuredHeight > 0) {
            // The listener removes itself so the padding is set only once.
            measuredView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val messageTextView = measuredView as TextView
            activity.findViewById<TextView>(R.id.search_criteria).setPaddingDimension(
                    end = messageTextView.width + messageTextView.resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin)
            )
        }
    }

}
