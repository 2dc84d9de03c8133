/*
 * Fills one map-list row from an ActivityInfo and turns taps on the row and on its heart icon into
 * click actions pushed into a shared PublishSubject. create inflates rv_activity_map_row, and the
 * constructor looks up the row's child views once. bind must then run for each item to write the
 * text, rating, image, tags and listeners. Holders are recycled, so bind sets the visibility of
 * every view it touches in every branch, and no state from a previous item is left behind.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.models.getRegion
import com.norvino.smartboxbeneficiary.extensions.views.CLICK_THROTTLE
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager

import io.reactivex.subjects.PublishSubject

class ActivityMapViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    /**
     * These lookups run once per holder, and bind reuses them for every item the holder shows.
     */
    private val activityTitle = itemView.findViewById<TextView>(R.id.rv_activity_map_title)
    private val activityLocation = itemView.findViewById<TextView>(R.id.rv_activity_map_location)
    private val activityLocationIcon = itemView.findViewById<ImageView>(R.id.rv_activity_map_location_icon)
    private val activityRating = itemView.findViewById<AppCompatRatingBar>(R.id.rv_activity_map_rating)
    private val activityRatingCount = itemView.findViewById<TextView>(R.id.rv_activity_map_rating_count)
    private val activityImage = itemView.findViewById<ImageView>(R.id.rv_activity_map_image)
    private val heartImage = itemView.findViewById<ImageView>(R.id.rv_activity_heart_icon)

    fun bind(activity: ActivityInfo) {
        val activityValue = activity.activityData
        // The row is forced visible on each bind, whatever visibility the recycled view had
        // before.
        itemView.visibility = View.VISIBLE

        activityTitle.text = activityValue.name
        activityTitle.setBackgroundColor(Color.TRANSPARENT)

        // The partner's region text. A blank result hides the pin icon but is still assigned, so
        // the label ends up empty.
        val partnerName = activityValue.partner.getRegion()

        setVisibilityOrGone(activityLocationIcon, partnerName.isNotBlank())
        activityLocation.text = partnerName
        activityLocation.setBackgroundColor(Color.TRANSPARENT)

        // The row carries two tags: the default tag holds the item index, and the tag keyed by
        // rv_activity_map_row holds the activity id, so other code can read both back from the
        // view.
        itemView.tag = activityValue.index
        itemView.setTag(R.id.rv_activity_map_row, activityValue.id)

        // reviewsNumber is turned into text and parsed back. Any value whose text is not a whole
        // number, null included, becomes 0. For example, 12 gives 12 and shows the rating, while 0
        // or null hides it.
        val reviewsNumber = activityValue.reviewsNumber.toString()
        val safeNumber = reviewsNumber.toIntOrNull() ?: 0
        //set activity rating
        if (safeNumber > 0) {
            activityRating.visibility = View.VISIBLE
            // The bar moves in half-star steps, and a null averageRating shows as 0.
            activityRating.stepSize = 0.5F
            activityRating.rating = activityValue.averageRating ?: 0F
            activityRatingCount.visibility = View.VISIBLE
            activityRatingCount.text = activityValue.reviewsNumber.toString()
        } else {
            // INVISIBLE rather than GONE keeps the space the rating takes, so rows with and
            // without ratings line up the same.
            activityRating.visibility = View.INVISIBLE
            activityRatingCount.visibility = View.INVISIBLE
        }

        // The same placeholder shows while the image loads and when it fails. A null mainImage
        // passes a null URL to GlideUtils.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.ic_img_placeholder)
            .error(R.drawable.ic_img_placeholder)

        GlideUtils.loadImage(
            activityValue.mainImage?.getFullUrl(ItemImage.ImageSize.ACTIVITY_THUMBNAIL),
            activityImage,
            requestOptions
        )

        // A row tap emits the item's own activityIndex (not the adapter position) and the activity
        // id. The listener is rebound on every bind, so it always refers to the current item.
        itemView.bindThrottledTouch {
            subject.onNext(
                ActivityMapClickAction(
                    activity.activityIndex,
                    activity.activityData.id
                )
            )
        }

        if (activity.enableFavourites) {
            heartImage.visibility = View.VISIBLE
            heartImage.isActivated = activity.isFavourite
            heartImage.isClickable = true
            // A heart tap flips the icon right away, based on activity.isFavourite. It then emits
            // the state from before the tap, with both the item index and the adapter position.
            // The icon keeps the flipped look until the next bind.
            heartImage.bindThrottledTouch(CLICK_THROTTLE) {
                heartImage.isActivated = !activity.isFavourite

                subject.onNext(
                    IFavouritesManager.ActivityFavouriteClickAction(
                        position = activity.activityIndex,
                        activityId = activityValue.id,
                        isFavourite = activity.isFavourite,
                        rvPosition = adapterPosition
                    )
                )
            }
        } else {
            // With favourites off, the heart takes no space in the row.
            heartImage.visibility = View.GONE
        }
    }


    companion object {

        /**
         * Inflates the map row into parentView and hands over the shared subject that the taps
         * push into.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivityMapViewHolder {
            return ActivityMapViewHolder(
                inflate(
                    parentView,
                    R.layout.rv_activity_map_row
                ), subject
            )
        }
    }
}
