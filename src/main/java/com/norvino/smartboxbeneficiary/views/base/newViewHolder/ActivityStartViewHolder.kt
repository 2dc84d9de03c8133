/*
 * Fixed row inflated from rv_activity_row_start, with nothing to bind. Everything it shows comes
 * from that layout.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class ActivityStartViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {


    fun bind() {
        //empty body
    }

    companion object {

        /**
         * Inflates the layout into parentView and passes the shared click subject to
         * BaseViewHolder. This class attaches no listeners of its own.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivityStartViewHolder {
            return ActivityStartViewHolder(
                inflate(
                    parentView,
                    R.layout.rv_activity_row_start
                ), subject
            )
        }

    }
}
