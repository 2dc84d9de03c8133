/*
 * Shows the reviews heading with the current sort type and a tinted sort icon. Taps on the sort
 * label or the icon become a ReviewsSortClickAction pushed to the shared subject. bind sets the
 * text, icon and enabled state from ReviewsSortInfo, then replaces any earlier click subscription
 * so a recycled holder emits one action per tap.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.models.getResourceName
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.rating.ReviewsSortInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

open class ReviewsSortViewHolder(itemView: View, subject: PublishSubject<ClickAction>): BaseViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ReviewsSortViewHolder {
            return ReviewsSortViewHolder(parentView.inflate(R.layout.rv_reviews_sort), subject)
        }
    }

    private val sortType: TextView = itemView.findViewById(R.id.review_sort_type)
    private val sortTitle: TextView = itemView.findViewById(R.id.review_sort_title)
    private val sortImage: ImageView = itemView.findViewById(R.id.review_sort_image)
    /**
     * Holds the click subscription made in bind; it is cleared at the start of each bind.
     */
    private val disposables = CompositeDisposable()

    fun bind(info: ReviewsSortInfo) {

        sortTitle.text = sortTitle.context.getString(R.string.reviews_android)
        sortType.text = itemView.context.resources.getString(info.sortType.getResourceName())

        val sortDrawable = ContextCompat.getDrawable(
            sortType.context,
            R.drawable.ic_sort_selector
        )
        // If the drawable cannot be loaded, the image view keeps whatever it showed before.
        if (sortDrawable != null) {
            // Wrapping gives a drawable that DrawableCompat tinting applies to. The tint is a
            // colour state list, so its colour follows the view's state, such as enabled.
            val sortImg = DrawableCompat.wrap(sortDrawable)
            DrawableCompat.setTintList(
                sortImg, ContextCompat.getColorStateList(
                    sortType.context,
                    R.color.color_primary_selector
                )
            )
            DrawableCompat.setTintMode(sortImg, PorterDuff.Mode.SRC_ATOP)
            sortImage.setImageDrawable(sortImg)
        }
        sortImage.isEnabled = info.isConnected
        sortType.isEnabled = info.isConnected

        // Without clearing, each rebind would add another subscription and one tap would send
        // several actions.
        disposables.clear()
        Observable.merge(sortType.clicksThrottle(), sortImage.clicksThrottle()).subscribe{
            subject.onNext(ReviewsSortClickAction())
        }.addTo(disposables)
    }


}
