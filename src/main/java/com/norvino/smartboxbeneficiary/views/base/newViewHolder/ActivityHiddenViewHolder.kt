/*
 * Holder for a row that only inflates the rv_activity_hidden layout. bind has nothing to fill, so
 * everything the row shows comes from that layout.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class ActivityHiddenViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {


    fun bind() {
        //empty body
    }

    companion object {

        /**
         * Inflates the layout into parentView and passes the shared subject to BaseViewHolder.
         * This class attaches no listeners of its own.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivityHiddenViewHolder {
            return ActivityHiddenViewHolder(
                inflate(
                    parentView,
                    R.layout.rv_activity_hidden
                ), subject
            )
        }
    }
}
