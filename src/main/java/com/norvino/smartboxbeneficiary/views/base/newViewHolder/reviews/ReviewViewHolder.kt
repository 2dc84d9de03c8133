/*
 * Binds one review's stars, date, comment and author into a row and shows or hides its separator
 * line. The view references are protected so subclasses can reuse them. CardReviewViewHolder
 * changes the comment's line count, and ReviewSkeletonViewHolder toggles only the separator.
 * Subclass layouts are searched for the same ids.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

import java.text.DateFormat
import java.text.SimpleDateFormat

open class ReviewViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {
    protected val rating = itemView.findViewById<AppCompatRatingBar>(R.id.rv_ratings_reviews_stars)
    protected val date = itemView.findViewById<TextView>(R.id.rv_ratings_reviews_date)
    protected val comment = itemView.findViewById<TextView>(R.id.rv_ratings_reviews_comment)
    protected val author = itemView.findViewById<TextView>(R.id.rv_ratings_reviews_author)
    protected val separator = itemView.findViewById<View>(R.id.review_sort_type_line)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ReviewViewHolder =
                ReviewViewHolder(parentView.inflate(R.layout.rv_full_review_row), subject)
    }

    open fun bind(review: ReviewInfo) {
        review.review.apply {
            // Inside apply, this is review.review, so the holder's views are reached through
            // this@ReviewViewHolder to keep them apart from the review's same-named properties.
            this@ReviewViewHolder.rating.rating = this.rating
            val format = SimpleDateFormat("yyyy-MM-dd", LanguageManager.selectedLocale)
            // The date's string form is parsed as yyyy-MM-dd and re-rendered in the selected
            // locale's short date style. parse reads only the matching leading text, so trailing
            // text is ignored. A string that does not start with that pattern throws
            // ParseException.
            this@ReviewViewHolder.date.text = (DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.selectedLocale)).format(format.parse(this.date.toString()))
            this@ReviewViewHolder.comment.text = this.comment
            // capitalize upper-cases only the first character and leaves the rest unchanged.
            this@ReviewViewHolder.author.text = this.author.capitalize()
            separator.setVisibilityOrGone(review.showSeparator)
        }
    }
}
