/*
 * Binds one upcoming-box row. bind first switches the layout between an available and an
 * unavailable variant, then fills the text and image from the box's booking, then wires the
 * clicks. Every click is published onto the subject passed to the constructor as a ClickAction;
 * card and pass clicks carry the holder's adapterPosition. The item-view click subscription is
 * kept in disposable so that binding an unavailable box can cancel it.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isUnavailable
import com.norvino.smartboxbeneficiary.extensions.models.formattedStartToEndDates
import com.norvino.smartboxbeneficiary.extensions.models.getShortAddress
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.views.base.StatusBadgeView
import com.norvino.smartboxbeneficiary.views.base.models.info.UpcomingInfo
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class UpcomingViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    private val activityName: TextView = itemView.findViewById(R.id.upcoming_activity_name)
    private val activityDate: TextView = itemView.findViewById(R.id.upcoming_activity_date)
    private val partnerAddress: TextView = itemView.findViewById(R.id.upcoming_partner_address)
    private val boxPass: Button = itemView.findViewById(R.id.upcoming_view_pass)
    private val image: ImageView = itemView.findViewById(R.id.upcoming_image)
    private val unavailableTitle: TextView = itemView.findViewById(R.id.upcoming_unavailable_title)
    private val unavailableMessage: TextView = itemView.findViewById(R.id.upcoming_unavailable_message)
    private val gradient: ImageView = itemView.findViewById(R.id.upcoming_gradient)
    private val learnMore: TextView = itemView.findViewById(R.id.upcoming_learn_more)
    private val statusBadge: StatusBadgeView = itemView.findViewById(R.id.upcoming_status_badge)
    private val loadingGroup: Group = itemView.findViewById(R.id.loading_group)

    /**
     * Holds the subscription created by itemViewClickListener, so that binding an unavailable box
     * can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * adapterPosition is read when the tap happens, not when the row is bound. Learn-more sends a
     * single action object with no position.
     */
    fun initClickListeners() {
        boxPass.bindThrottledTouch {
            subject.onNext(ClickBoxPassAction(adapterPosition))
        }
        learnMore.bindThrottledTouch {
            subject.onNext(ClickUpcomingLearnMoreAction)
        }
    }

    /**
     * Touches views, so it must run on the main thread. prepareLayout runs first so that both
     * branches start from the right visibilities. The loading overlay is applied last, whichever
     * branch ran.
     */
    @MainThread
    fun bind(row: UpcomingInfo) {
        val box = row.box

        // Set proper visibilities depending on box
        prepareLayout(box.isUnavailable())

        // An unavailable box shows only the placeholder, centered inside a colored background, and
        // card taps stop being published.
        if (box.isUnavailable()) {
            GlideUtils.loadImage(R.drawable.ic_img_placeholder, image)
            // Stop reacting to item clicks while the box is unavailable
            itemViewClickListener(ignoreClicks = true)
        } else {
            // Cleared first, so a missing booking, details or images leave the date, name, address and image empty.
            activityDate.text = null
            activityName.text = null
            partnerAddress.text = null
            GlideUtils.loadImage(R.drawable.ic_img_placeholder, image)
            // statusBadge.setupView is reached only when there is a booking; otherwise the badge
            // stays GONE from prepareLayout. A booking without experienceDetails shows the dates
            // and the badge, with an empty name and address.
            box.booking?.let {
                val experienceDetails = it.experienceDetails

                activityDate.text = it.formattedStartToEndDates(itemView.context)
                statusBadge.setupView(it)

                experienceDetails?.let { details ->
                    activityName.text = details.partner.name
                    partnerAddress.text = details.partner.getShortAddress()
                    // Request Experience image
                    details.images?.let { images ->
                        GlideUtils.loadImage(
                            images.firstOrNull()?.getFullUrl(ItemImage.ImageSize.SCREEN_WIDTH),
                            image,
                            RequestOptions()
                                .placeholder(R.drawable.ic_img_placeholder)
                                .error(R.drawable.ic_img_placeholder),
                        )
                    }
                }
            }
            // Subscribes again on every available bind, replacing the stored reference.
            itemViewClickListener()
        }
        initClickListeners()
        // Shows the loading group when row.loading is true; otherwise it is gone.
        loadingGroup.setVisibilityOrGone(row.loading)
    }

    /**
     * Two sets of views, each the inverse of the other. When true, the title, message and
     * learn-more show, the other views are gone, and the image is CENTER_INSIDE on
     * colorInfoMinus1. When false, the reverse holds, with CENTER_CROP and background 0, a
     * transparent color int. The status badge is always reset to GONE here.
     */
    private fun prepareLayout(isUnavailable: Boolean) {
        statusBadge.visibility = View.GONE
        unavailableTitle.setVisibilityOrGone(isUnavailable)
        unavailableMessage.setVisibilityOrGone(isUnavailable)
        learnMore.setVisibilityOrGone(isUnavailable)
        gradient.setVisibilityOrGone(!isUnavailable)
        activityName.setVisibilityOrGone(!isUnavailable)
        activityDate.setVisibilityOrGone(!isUnavailable)
        partnerAddress.setVisibilityOrGone(!isUnavailable)
        boxPass.setVisibilityOrGone(!isUnavailable)
        image.scaleType = if (isUnavailable) ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.CENTER_CROP
        image.setBackgroundColor(if (isUnavailable) ContextCompat.getColor(itemView.context, R.color.colorInfoMinus1) else 0)
    }

    /**
     * true disposes the current subscription, if there is one. The default false binds a new
     * throttled touch on the whole item view.
     */
    private fun itemViewClickListener(ignoreClicks: Boolean = false) {
        if (ignoreClicks) {
            disposable?.dispose()
        } else {
            disposable = itemView.bindThrottledTouch {
                subject.onNext(ClickUpcomingCardAction(adapterPosition))
            }
        }
    }

    companion object {

        const val TAG = "UpcomingViewHolder"

        /**
         * Inflates rv_upcoming_row from the parent view and wraps it with the given subject.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>) =
            UpcomingViewHolder(
                parentView.inflate(R.layout.rv_upcoming_row),
                subject,
            )
    }
}
