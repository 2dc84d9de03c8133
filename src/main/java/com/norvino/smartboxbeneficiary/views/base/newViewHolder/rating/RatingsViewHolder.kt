/*
 * Builds a card whose vertical container holds one inflated row per RatingInfo, with separators
 * between rows. create sizes the card against the screen width before wrapping it. bind rebuilds
 * the container from scratch each time, choosing per item between a skeleton row, a filled row
 * with label and stars, or an invisible row that keeps its space.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

open class RatingsViewHolder(itemView: View, subject: PublishSubject<ClickAction>): BaseViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): RatingsViewHolder {
            val parent = parentView.inflate(R.layout.rv_ratings_card_column)
            val cardViewContainer = parent.findViewById<CardView>(R.id.rv_ratings_card_container)
            val cardLayoutParams = cardViewContainer.layoutParams
            // The card takes four fifths of the screen width, using integer division: 1080 px
            // gives 1080 - 216 = 864 px.
            cardLayoutParams.width = parentView.context.resources.displayMetrics.widthPixels - parentView.context.resources.displayMetrics.widthPixels/5
            parent.findViewById<CardView>(R.id.rv_ratings_card_container).layoutParams = cardLayoutParams
            return RatingsViewHolder(parent, subject)
        }
    }

    private val ratingsContainer: LinearLayout = itemView.findViewById(R.id.rv_ratings_container)

    fun bind(items: List<RatingInfo>) {
        // Clearing first keeps rows from a previous bind from piling up when the holder is
        // recycled.
        ratingsContainer.removeAllViews()
        items.forEachIndexed { index, ratingInfo ->

            if (ratingInfo is RatingSkeletonInfo) {
                // The container's context must be an Activity, or the cast throws; rows are
                // inflated unattached so that addView controls where they go.
                val ratingRow = (ratingsContainer.context as Activity).layoutInflater.inflate(R.layout.rv_rating_skeleton_row, ratingsContainer, false)
                ratingsContainer.addView(ratingRow)

                // No separator follows the last item, so three items get at most two separators.
                if (index < items.size - 1) {
                    val ratingSeparator = (ratingsContainer.context as Activity).layoutInflater.inflate(R.layout.rv_ratings_separator, ratingsContainer, false)
                    ratingsContainer.addView(ratingSeparator)
                }

            } else {
                val ratingRow = (ratingsContainer.context as Activity).layoutInflater.inflate(R.layout.rv_rating_row, ratingsContainer, false)

                // Only rows with both a label and a star summary are filled, which guarantees
                // starSummary is non-null at the !! below.
                if (isToBindData(ratingInfo)) {
                    ratingRow.findViewById<TextView>(R.id.rv_rating_name).text = ratingInfo.rating.label
                    ratingRow.findViewById<AppCompatRatingBar>(R.id.rv_rating_stars).rating = ratingInfo.rating.starSummary!!
                    ratingsContainer.addView(ratingRow)
                    if (index < items.size - 1) {
                        val ratingSeparator = (ratingsContainer.context as Activity).layoutInflater.inflate(R.layout.rv_ratings_separator, ratingsContainer, false)
                        ratingsContainer.addView(ratingSeparator)
                    }
                } else {
                    // Incomplete rows stay in the layout but invisible, keeping their space, and
                    // get no separator after them.
                    ratingRow.findViewById<ConstraintLayout>(R.id.rv_rating_container).setVisibilityOrInvisible(false)
                    ratingsContainer.addView(ratingRow)
                }

            }
        }
    }

    private fun isToBindData(ratingInfo: RatingInfo): Boolean {
        return ratingInfo.rating.starSummary != null && ratingInfo.rating.label != null
    }
}
