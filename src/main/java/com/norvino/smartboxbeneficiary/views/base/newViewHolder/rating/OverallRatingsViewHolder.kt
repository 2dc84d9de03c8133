/*
 * Shows a summary block: a star bar with the average rating, a pluralised review count, and a
 * horizontally scrolling list of per-category ratings. init wires a single RatingsAdapter to the
 * inner RecyclerView once per holder, and each bind pushes new ratings into that same adapter.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.rating.ListRatingInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.overallratings.adapters.RatingsAdapter
import io.reactivex.subjects.PublishSubject

class OverallRatingsViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {
    private val ratingsRecycler: RecyclerView = itemView.findViewById(R.id.rv_ratings_recycler)
    private val ratingsStars: AppCompatRatingBar = itemView.findViewById(R.id.overall_ratings_stars)
    private val ratingsCount: TextView = itemView.findViewById(R.id.overall_ratings_count)

    /**
     * Assigned in init, which runs after the view lookups above, so ratingsRecycler is already
     * found.
     */
    private var adapter: RatingsAdapter
    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): OverallRatingsViewHolder {
            return OverallRatingsViewHolder(parentView.inflate(R.layout.rv_ratings_recycler), subject)
        }
    }

    init {
        adapter = RatingsAdapter()
        ratingsRecycler.itemAnimator = DefaultItemAnimator()
        ratingsRecycler.adapter = adapter
    }

    fun bind(items: ListRatingInfo) {

        ratingsStars.rating = items.averageRating
        // The first reviewsNumber picks the plural form and the second fills the format argument,
        // so 1 and 5 reviews each get their own grammatical form.
        ratingsCount.text = itemView.context.resources.getQuantityString(R.plurals.reviews_plural, items.reviewsNumber, items.reviewsNumber)

        // One span laid out horizontally gives a single scrolling row; a new manager is set on
        // each bind.
        val layoutManager = GridLayoutManager(itemView.context, 1, GridLayoutManager.HORIZONTAL, false)
        ratingsRecycler.layoutManager = layoutManager
        adapter.update(items.ratings)
    }
}
