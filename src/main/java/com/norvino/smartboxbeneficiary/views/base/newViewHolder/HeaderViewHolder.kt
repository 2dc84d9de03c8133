/*
 * Binds a section header row. The container is tinted and shown for any header type other than
 * NONE and collapsed for NONE, while the title text comes from the header type itself.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.views.base.models.info.HeaderInfo
import com.norvino.smartboxbeneficiary.views.base.utils.HeaderType

import io.reactivex.subjects.PublishSubject

class HeaderViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    /**
     * Looked up once when the holder is created and reused on every bind.
     */
    val title: TextView = itemView.findViewById<TextView>(R.id.rv_header_title)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): HeaderViewHolder {
            return HeaderViewHolder(parentView.inflate(R.layout.rv_header_row), subject)
        }
    }

    fun bind(headerInfo: HeaderInfo) {
        // NONE gives a transparent background, and the next line hides the container for the same
        // case, so both lines need the same NONE check.
        itemView.findViewById<LinearLayout>(R.id.rv_header_container).setBackgroundColor(ContextCompat.getColor(itemView.context, if (headerInfo.headerType != HeaderType.NONE) R.color.colorPrimaryBackground else android.R.color.transparent))
        itemView.findViewById<LinearLayout>(R.id.rv_header_container).setVisibilityOrGone(headerInfo.headerType != HeaderType.NONE)

        // A null headerTitle leaves the TextView with whatever text it already held.
        headerInfo.headerType.headerTitle?.let {
            title.setText(it, TextView.BufferType.NORMAL)
        }
    }
}
