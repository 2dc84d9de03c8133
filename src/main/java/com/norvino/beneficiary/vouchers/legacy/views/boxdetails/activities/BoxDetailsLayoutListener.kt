/*
 * Runs once the view has been laid out with non-zero width and height, then removes itself so
 * later layout passes do nothing. If the activity recorded a non-zero headerWidth and the header
 * container's width now differs from it, the header is refreshed with a title built from the box's
 * search term; otherwise it is bound from the box. For example, a headerWidth of 0 always binds.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import res.IdRes

class BoxDetailsLayoutListener(
    private val view: View,
    private val activity: BoxDetailsWithPlusOnAllTabActivity,
    private val box: Box,
    private val tabId: String) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (view as ConstraintLayout).let {
                if(activity.headerWidth !=0 && activity.findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).width != activity.headerWidth) {
                    activity.refreshHeader(activity.createHeaderTitle(box.filterInformation.searchTerm), tabId)
                } else {
                    activity.bindHeader(box, tabId)
                }
            }

        }
    }
}
