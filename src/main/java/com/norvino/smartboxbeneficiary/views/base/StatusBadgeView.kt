/*
 * Text badge that shows a booking's status, with size, font, caps, padding and white text fixed at
 * construction. setupView hides the badge when there is no status and otherwise chooses the label
 * and background tint.
 */
package com.norvino.smartboxbeneficiary.views.base

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails

import org.jetbrains.anko.textColor

class StatusBadgeView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        // Raw pixel values: the height is 16 px and the side padding set below is 14 px.
        height = 16
        gravity = Gravity.CENTER

        background = ContextCompat.getDrawable(context, R.drawable.badge_background)

        isAllCaps = true

        textSize = 10f
        typeface = ResourcesCompat.getFont(context, R.font.din_comp_bold)

        textColor = ContextCompat.getColor(context, android.R.color.white)

        val padding = 14
        setPadding(padding, 0, padding, 0)
    }

    fun setupView(booking: BoxBookingDetails?) {
        // Gone when the booking or its status is null, so a badge for an empty booking takes no
        // space.
        setVisibilityOrGone(booking?.status != null)
        booking?.status?.let { status ->
            val isPending = status == BoxBookingDetails.Status.PENDING

            val textId = if (isPending) R.string.pending_status
            else R.string.confirmed_status

            val backgroundColorId = if (isPending) R.color.colorWarning
            else R.color.colorSuccess

            text = context.getText(textId)
            // Tints the badge_background drawable with the chosen color instead of swapping in
            // another drawable.
            background.setColorFilter(ContextCompat.getColor(context, backgroundColorId), PorterDuff.Mode.SRC)
        }

    }
}
