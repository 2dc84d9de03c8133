/*
 * Placeholder row built from the rv_experience_row_no_results layout. It has no data to bind and
 * attaches no listeners, so bind is empty.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class ActivityNoResultViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {

    fun bind() {
        //empty body
    }

    companion object {

        /**
         * Inflates the layout into parentView and hands the shared subject to BaseViewHolder.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivityNoResultViewHolder {
            return ActivityNoResultViewHolder(
                inflate(
                    parentView,
                    R.layout.rv_experience_row_no_results
                ), subject
            )
        }
    }
}
