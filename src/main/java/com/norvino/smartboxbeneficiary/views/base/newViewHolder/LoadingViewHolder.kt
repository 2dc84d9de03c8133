/*
 * Inflates the loading row layout and shares the click subject with the other holders. bind sets
 * nothing, so the row shows its inflated layout unchanged.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class LoadingViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): LoadingViewHolder {
            return LoadingViewHolder(parentView.inflate(R.layout.rv_activity_loading_row), subject)
        }
    }

    fun bind() {

    }
}
