/*
 * Extends the shared activity row with a called/viewed status mark and a click that reports which
 * activity was picked. The parent bind runs first. The mark is then set from the sort order and
 * the activity flags. Last, the whole row is wired to emit a SelfRedeemClickAction.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.info.SelfRedeemActivityInfo

import io.reactivex.subjects.PublishSubject

class SelfRedeemActivitiesViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : ActivityViewHolder(itemView, subject) {
    private val activityDetailsMarkStatus =
        itemView.findViewById<TextView>(R.id.rv_activity_details_status_mark)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): SelfRedeemActivitiesViewHolder {
            return SelfRedeemActivitiesViewHolder(parentView.inflate(R.layout.rv_activity_row), subject)
        }
    }

    fun bind(activity: SelfRedeemActivityInfo) {
        super.bind(activity)

        val activityData = activity.activityData

        // mark activity status
        if (activity.sortOrder == "selection") {
            // called takes precedence over viewed. With called=true and viewed=true the mark shows
            // the called text; with both false the mark is hidden and its text is cleared.
            activityDetailsMarkStatus.visibility = if (activityData.called || activityData.viewed) View.VISIBLE else View.GONE

            activityDetailsMarkStatus.text =
                when {
                    activityData.called -> itemView.context.resources.getString(R.string.called)
                    activityData.viewed -> itemView.context.resources.getString(R.string.viewed)
                    else -> ""
                }
        } else {
            // In any sort order other than selection, the mark is hidden and its text is left
            // unchanged.
            activityDetailsMarkStatus.visibility = View.GONE
        }

        itemView.bindThrottledTouch {
            // Uses activityIndex and the id captured at bind time, not adapterPosition.
            subject.onNext(SelfRedeemClickAction(activity.activityIndex, activity.activityData.id))
        }
    }

}
