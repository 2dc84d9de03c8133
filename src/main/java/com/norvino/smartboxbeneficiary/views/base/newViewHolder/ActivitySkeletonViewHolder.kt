/*
 * Data-free row that inflates the same rv_activity_map_row layout as ActivityMapViewHolder but
 * never fills it. Whatever that layout shows by default stays on screen.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class ActivitySkeletonViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {


    fun bind() {
        //empty body
    }

    companion object {

        /**
         * Reusing the map row layout gives this row the same shape as a filled map row.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivitySkeletonViewHolder {
            return ActivitySkeletonViewHolder(
                inflate(
                    parentView,
                    R.layout.rv_activity_map_row
                ), subject
            )
        }
    }
}
