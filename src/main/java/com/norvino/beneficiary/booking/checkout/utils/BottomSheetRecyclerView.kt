package com.norvino.beneficiary.booking.checkout.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list inside a bottom sheet: while it can still scroll up, a drag scrolls the list instead of
 * moving the sheet.
 */
class BottomSheetRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        parent?.requestDisallowInterceptTouchEvent(canScrollVertically(-1))
        return super.onInterceptTouchEvent(event)
    }
}
