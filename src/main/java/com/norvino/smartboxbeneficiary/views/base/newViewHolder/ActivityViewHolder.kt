/*
 * Shows one activity as a card row in a RecyclerView and turns taps on it into click actions.
 * create inflates the row layout, and the constructor looks up the child views once. bind then
 * fills those views from an ActivityInfo each time the holder is reused. Taps on the card and on
 * the heart are throttled and pushed onto the subject kept by BaseViewHolder.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView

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

open class ActivityViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
        BaseViewHolder(itemView, subject)
{
    private val activityCardView = itemView.findViewById<CardView>(R.id.rv_activity_card_view)
    private val activityTitle = itemView.findViewById<TextView>(R.id.rv_activity_title)
    private val activityLocation = itemView.findViewById<TextView>(R.id.rv_activity_location)
    private val activityLocationIcon = itemView.findViewById<ImageView>(R.id.rv_activity_location_icon)
    private val activityRating = itemView.findViewById<AppCompatRatingBar>(R.id.rv_activity_rating)
    private val activityRatingCount = itemView.findViewById<TextView>(R.id.rv_activity_rating_count)
    private val activityImage = itemView.findViewById<ImageView>(R.id.rv_activity_image)
    private val heartImage = itemView.findViewById<ImageView>(R.id.rv_activity_heart_icon)
    private val instantImage = itemView.findViewById<ImageView>(R.id.rv_activity_instant_icon)
    private val instantText = itemView.findViewById<TextView>(R.id.rv_activity_instant)

    fun bind(activity: ActivityInfo)
    {
        val activityData = activity.activityData
        itemView.visibility = View.VISIBLE

        //set its faded look
        if (activity.isFaded) activityCardView.alpha = 0.5f else activityCardView.alpha = 1.0f

        // The instant badge needs both isInstant to be true (null counts as false) and a selected
        // date; otherwise the icon and the text are both GONE.
        val showInstant = (activityData.isInstant == true && activity.hasDateSelected)
        setVisibilityOrGone(instantImage, showInstant)
        setVisibilityOrGone(instantText, showInstant)

        activityTitle.text = activityData.name
        activityTitle.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        val locationString = activityData.partner.getRegion()
        activityLocation.text = locationString
        // The pin icon is hidden when the region is empty or only whitespace, while the text is
        // still set.
        setVisibilityOrGone(activityLocationIcon, locationString.isNotBlank())
        activityLocation.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Two tags are set: the plain tag holds the item's index, and the tag keyed by the rating
        // view's id holds the activity id.
        itemView.tag = activityData.index

        // reviewsNumber is turned to text and then parsed. Text that is not a whole number,
        // including "null" from a null value, counts as 0 and hides the rating, while "12" gives
        // 12 and shows it.
        val count = activityData.reviewsNumber.toString().toIntOrNull() ?: 0
        itemView.setTag(R.id.rv_activity_rating, activityData.id)

        //set the rating data (rating, and how many people gave that rating)
        if (count > 0) {
            activityRating.visibility = View.VISIBLE
            activityRating.stepSize = 0.5f
            activityRating.rating = activityData.averageRating ?: 0f
            activityRatingCount.visibility = View.VISIBLE
            activityRatingCount.text = activityData.reviewsNumber.toString()
        } else {
            // INVISIBLE rather than GONE keeps the rating's space in the layout for rows without
            // reviews.
            activityRating.visibility = View.INVISIBLE
            activityRatingCount.visibility = View.INVISIBLE
        }

        //load the thumbnail image, with a placeholder while loading or on error
        GlideUtils.loadImage(
                activityData.mainImage?.getFullUrl(ItemImage.ImageSize.ACTIVITY_THUMBNAIL),
                activityImage,
                RequestOptions()
                .placeholder(R.drawable.ic_img_placeholder)
                .error(R.drawable.ic_img_placeholder)
                )

        // The listener is bound again on each bind, so its lambda captures this bind's activity
        // rather than the one a recycled holder showed before.
        itemView.bindThrottledTouch(throttleWindow = CLICK_THROTTLE) {
            //Bind to action to this view or one of its views to route the click to
            //the required observable subject.
            subject.onNext(ActivityClickAction(activity.activityIndex, activityData.id))
        }

        //configure the heart image if favourites is enabled
        if (activity.enableFavourites) {
            // The heart shows as activated only for a favourite that is not faded.
            heartImage.isActivated = activity.isFavourite && activity.isFaded.not()
            heartImage.isClickable = true
            heartImage.visibility = View.VISIBLE
            // isGone only takes effect when favourites are enabled. It hides the card and stops
            // both the card and the heart from taking clicks.
            if (activity.isGone) {
                activityCardView.visibility = View.GONE
                activityCardView.isClickable = false
                heartImage.isClickable = false
            } else {
                activityCardView.visibility = View.VISIBLE
            }
            heartImage.bindThrottledTouch(throttleWindow = CLICK_THROTTLE) {
                // The heart flips at once to the opposite of the bound state. The action still
                // carries the bound isFavourite and the adapter position at tap time.
                heartImage.isActivated = activity.isFavourite.not()
                subject.onNext(IFavouritesManager.ActivityFavouriteClickAction(activity.activityIndex, activityData.id, activity.isFavourite, adapterPosition))
            }
        } else {
            heartImage.visibility = View.GONE
        }
    }

    companion object
    {
        // Inflates rv_activity_row for the parent and wraps it in a holder that emits to the given
        // subject.
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ActivityViewHolder
        {
            return ActivityViewHolder(parentView.inflate(R.layout.rv_activity_row), subject)
        }
    }
}
