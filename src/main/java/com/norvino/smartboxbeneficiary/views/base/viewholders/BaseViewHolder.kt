/*
 * Base holder that binds row data and keeps one click listener that subclasses attach to their
 * views.
 */
package com.norvino.smartboxbeneficiary.views.base.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.views.base.utils.RowData

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var onClickListener: View.OnClickListener? = null

    abstract fun <T> displayRow(row: RowData<T>)
    open fun setOnClickListener(value: Any?) {
        // Null is accepted; any non-listener value throws ClassCastException.
        onClickListener = value as View.OnClickListener?
    }
}
