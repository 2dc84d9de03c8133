/*
 * Fills one box row of a list from a BoxInfo and turns taps into ClickAction events on the shared
 * PublishSubject. create inflates the row layout, and bind runs initLayout, which writes the
 * voucher, expiry date and loading overlay before handing off to updateBoxStatus. That status step
 * chooses which buttons, mark and error icon show, which title and image load, whether tapping the
 * whole card emits ClickCardAction, and the mark's tint. Each branch sets every view it changes,
 * because a recycled row still shows whatever the previous box left there.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isActive
import com.norvino.smartboxbeneficiary.extensions.isBooked
import com.norvino.smartboxbeneficiary.extensions.isExpired
import com.norvino.smartboxbeneficiary.extensions.isInactive
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.isUnavailable
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.views.base.models.info.BoxInfo
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * Every click lambda below publishes to the subject held by BaseViewHolder, so all rows feed one
 * stream.
 */
class BoxViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    companion object {
        /**
         * Only inflates rv_box_row into the parent; the row shows no data until bind is called.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): BoxViewHolder {
            return BoxViewHolder(parentView.inflate(R.layout.rv_box_row), subject)
        }
    }

    private val boxImage = itemView.findViewById<ImageView>(R.id.rv_box_active_image)
    private val boxTitle = itemView.findViewById<TextView>(R.id.rv_box_active_title)
    private val boxVoucher = itemView.findViewById<TextView>(R.id.rv_box_active_voucher)
    private val boxDate = itemView.findViewById<TextView>(R.id.rv_box_active_date)
    private val voucherLabel = itemView.findViewById<TextView>(R.id.rv_box_active_voucher_label)
    private val boxErrorIcon = itemView.findViewById<ImageView>(R.id.rv_box_active_error_icon)
    private val loadingGroup = itemView.findViewById<Group>(R.id.rv_box_active_loading_group)
    private val boxMark = itemView.findViewById<TextView>(R.id.rv_box_active_mark)
    private val seeDetails = itemView.findViewById<TextView>(R.id.rv_box_active_view_details)
    private val findExperiences = itemView.findViewById<TextView>(R.id.rv_box_active_find_your_experiences)
    private val moreImage = itemView.findViewById<ImageView>(R.id.rv_box_active_more_image)
    private val verticalSeparator = itemView.findViewById<View>(R.id.rv_box_active_vertical_separator)
    /**
     * Subscription for whole-card taps, created for active boxes and disposed for the other
     * statuses so the card stops emitting ClickCardAction.
     */
    private var disposable: Disposable? = null

    /**
     * Content and status are applied first, then the options and details taps are wired.
     */
    fun bind(row: BoxInfo) {
        initLayout(row)
        initClickListeners()
    }

    private fun initLayout(row: BoxInfo) {
        itemView.context.apply {
            row.box.also { box ->
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", LanguageManager.selectedLocale)
                val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.selectedLocale)
                voucherLabel.text = getString(R.string.voucher_n).replacePlaceholders()
                boxVoucher.text = box.voucherCode
                boxVoucher.tag = box
                // A present expiration date becomes its yyyy-MM-dd string, is parsed to a Date and
                // is printed in the locale's short style, for example month/day/two-digit year
                // under a US locale; a null date shows a dash instead.
                boxDate.text = box.expirationDate?.toLocalDate()?.toString()?.let {simpleDateFormat.parse(it)}?.let { dateFormat.format(it) } ?: "\u2013"
                // The loading overlay shows while row.loading is true and is removed from layout
                // otherwise.
                loadingGroup.setVisibilityOrGone(row.loading)
                initClickListeners()
                updateBoxStatus(row.box, this)

            }
        }
    }

    /**
     * Check order decides the outcome: unavailable first, then redeemed and booked, so a box
     * matching several predicates takes the earliest branch. Active, inactive and expired are
     * checked only inside else. The tint stays colorInfoPlus for redeemed and booked, becomes
     * colorError for unavailable, and becomes boxMarkDefaultColor for everything reaching else.
     */
    private fun updateBoxStatus(box: Box, context: Context) {
        // Redeemed and booked boxes keep this tint
        var color = R.color.colorInfoPlus
        when {
            // Options, separator and experiences controls go invisible but keep their space, the
            // details link and error icon appear, and the title and image are fixed rather than
            // taken from the box.
            box.isUnavailable() -> {
                findExperiences.setVisibilityOrInvisible(false)
                moreImage.setVisibilityOrInvisible(false)
                verticalSeparator.setVisibilityOrInvisible(false)
                seeDetails.setVisibilityOrGone(true)
                boxErrorIcon.setVisibilityOrGone(true)
                boxMark.setVisibilityOrGone(true)
                boxMark.text = context.getText(R.string.error_title)
                color = R.color.colorError
                boxTitle.text = itemView.context.getString(R.string.homepage_unavailable_boxes_title)
                GlideUtils.loadImage(R.drawable.ic_box_placeholder, boxImage)
                // Card taps are switched off, leaving the details link as the row's tap target.
                itemViewClickListener(true)
            }

            box.isRedeemed() -> {

                findExperiences.setVisibilityOrInvisible(false)
                moreImage.setVisibilityOrInvisible(true)
                verticalSeparator.setVisibilityOrInvisible(true)
                seeDetails.setVisibilityOrGone(false)
                boxErrorIcon.setVisibilityOrGone(false)
                boxMark.setVisibilityOrGone(true)
                boxMark.text = context.getText(R.string.redeemed)
                boxTitle.text = box.name
                uploadImage(box)
                itemViewClickListener(true)
            }

            box.isBooked() -> {
                findExperiences.setVisibilityOrInvisible(false)
                moreImage.setVisibilityOrInvisible(true)
                verticalSeparator.setVisibilityOrInvisible(true)
                seeDetails.setVisibilityOrGone(false)
                boxErrorIcon.setVisibilityOrGone(false)
                boxMark.setVisibilityOrGone(true)
                boxMark.text = context.getText(R.string.reserved)
                boxTitle.text = box.name
                uploadImage(box)
                itemViewClickListener(true)
            }

            else -> {
                when {
                    // Active boxes are the only ones that show the experiences link, hide the mark
                    // and keep whole-card taps enabled.
                    box.isActive() -> {
                        findExperiences.setVisibilityOrInvisible(true)
                        moreImage.setVisibilityOrInvisible(true)
                        verticalSeparator.setVisibilityOrInvisible(true)
                        seeDetails.setVisibilityOrGone(false)
                        boxErrorIcon.setVisibilityOrGone(false)
                        boxMark.setVisibilityOrGone(false)
                        boxTitle.text = box.name
                        uploadImage(box)
                        itemViewClickListener()
                    }

                    box.isInactive() -> {
                        findExperiences.setVisibilityOrInvisible(false)
                        moreImage.setVisibilityOrInvisible(true)
                        verticalSeparator.setVisibilityOrInvisible(true)
                        seeDetails.setVisibilityOrGone(false)
                        boxErrorIcon.setVisibilityOrGone(false)
                        boxMark.setVisibilityOrGone(true)
                        boxMark.text = context.getText(R.string.inactive)
                        boxTitle.text = box.name
                        uploadImage(box)
                        itemViewClickListener(true)
                    }

                    box.isExpired() -> {
                        findExperiences.setVisibilityOrInvisible(false)
                        moreImage.setVisibilityOrInvisible(true)
                        verticalSeparator.setVisibilityOrInvisible(true)
                        seeDetails.setVisibilityOrGone(false)
                        boxMark.setVisibilityOrGone(true)
                        boxErrorIcon.setVisibilityOrGone(false)
                        boxMark.text = context.getText(R.string.expired)
                        boxTitle.text = box.name
                        uploadImage(box)
                        itemViewClickListener(true)
                    }
                }
                // Set for all three inner states, including active, where the mark is hidden.
                color = R.color.boxMarkDefaultColor
            }
        }
        // The tint is applied once after the when, so each branch only chooses the colour
        // resource.
        ViewCompat.setBackgroundTintList(boxMark, ContextCompat.getColorStateList(context, color))
    }

    /**
     * Loads the box thumbnail. The placeholder shows while loading and on failure, and a box
     * without mainImage passes null as the URL.
     */
    private fun uploadImage(box: Box) {
        val options = RequestOptions()
            .placeholder(R.drawable.ic_box_placeholder)
            .error(R.drawable.ic_box_placeholder)
        GlideUtils.loadImage(
            box.mainImage?.getFullUrl(ItemImage.ImageSize.BOX_THUMBNAIL),
            boxImage,
            options
        )
    }

    private fun initClickListeners() {
        moreImage.bindThrottledTouch {
            // adapterPosition is read when the tap fires, so it reflects moves made since binding.
            // It is RecyclerView.NO_POSITION (-1) if the row is being removed.
            subject.onNext(ClickBoxOptionsAction(adapterPosition))
        }
        seeDetails.bindThrottledTouch {
            // This singleton carries no row position, so a receiver cannot tell which box it came
            // from.
            subject.onNext(ClickBoxLearnMoreAction)
        }
    }

    /**
     * With ignoreClicks true, disposes the stored card subscription and returns early when there
     * is none. With false, the default, it binds a new throttled touch on the whole row and stores
     * its Disposable.
     */
    private fun itemViewClickListener(ignoreClicks: Boolean = false) {
        if (ignoreClicks) {
            disposable?.dispose() ?: return
        } else {
            disposable = itemView.bindThrottledTouch {
                subject.onNext(ClickCardAction(adapterPosition))
            }
        }
    }
}
