/*
 * Rebuilds one card's rating rows from a list of RatingInfo on every bind. Skeleton items become
 * placeholder rows. Items with both a label and a star summary become a name plus a star bar.
 * Items missing either get a row whose inner layout is made invisible. Separators are added only
 * after skeleton and filled rows that are not last.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class SingleRatingViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {
    private val ratingsContainer = itemView.findViewById<LinearLayout>(R.id.rv_ratings_single_container)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): SingleRatingViewHolder =
                SingleRatingViewHolder(parentView.inflate(R.layout.rv_ratings_single_card_column), subject)
    }

    /**
     * Example: for [complete A, B without a label, complete C] the container ends as A row,
     * separator, hidden B row, C row. B gets no separator, and C is last so it gets none either.
     */
    fun bind(items: List<RatingInfo>) {
        // Clearing first stops rows from the previously bound list from piling up when a recycled
        // holder is rebound.
        ratingsContainer.removeAllViews()
        items.forEachIndexed { index, ratingInfo ->
            if (ratingInfo is RatingSkeletonInfo) {
                // The container's context must be an Activity, or this cast throws
                // ClassCastException. With attachToRoot false the row gets the container's layout
                // params but is attached only by addView.
                val skillView: View = (ratingsContainer.context as Activity).layoutInflater
                        .inflate(R.layout.rv_rating_skeleton_row, ratingsContainer, false)
                ratingsContainer.addView(skillView)
                // An empty list adds nothing, and a single item gets no separator.
                if (index < items.size - 1) {
                    val skillSeparatorView: View = (ratingsContainer.context as Activity).layoutInflater
                            .inflate(R.layout.rv_ratings_separator, ratingsContainer, false)
                    ratingsContainer.addView(skillSeparatorView)
                }
            } else {
                val skillView: View = (ratingsContainer.context as Activity).layoutInflater
                        .inflate(R.layout.rv_rating_row, ratingsContainer, false)
                if (isToBindData(ratingInfo)) {
                    val skillName = skillView.findViewById<TextView>(R.id.rv_rating_name)
                    skillName.text = ratingInfo.rating.label
                    val ratingBar = skillView.findViewById<AppCompatRatingBar>(R.id.rv_rating_stars)
                    // The !! cannot throw here because isToBindData already checked starSummary
                    // for null.
                    ratingBar.rating = ratingInfo.rating.starSummary!!
                    ratingsContainer.addView(skillView)
                    if (index < items.size - 1) {
                        val skillSeparatorView: View = (ratingsContainer.context as Activity).layoutInflater
                                .inflate(R.layout.rv_ratings_separator, ratingsContainer, false)
                        ratingsContainer.addView(skillSeparatorView)
                    }
                } else {
                    // The row is made invisible rather than omitted, so it still takes up its
                    // height.
                    skillView.findViewById<ConstraintLayout>(R.id.rv_rating_container).setVisibilityOrInvisible(false)
                    ratingsContainer.addView(skillView)
                }
            }
        }
    }

    /**
     * Both starSummary and label must be non-null; if either is missing, the item goes to the
     * hidden-row branch.
     */
    private fun isToBindData(ratingInfo: RatingInfo): Boolean =
            (ratingInfo.rating.starSummary != null && ratingInfo.rating.label != null)
}
