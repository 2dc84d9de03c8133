/*
 * Draws a rating as five star characters, optionally followed by the raw value and the review
 * count. configure stores the display flags, and setRating reads them only when it builds the
 * text. Call configure before setRating, or the text keeps the old flags.
 */
package com.norvino.beneficiary.core.ui.components.rating

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

/**
 * A rating out of five as stars, with its value and the number of reviews when so configured.
 */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    enum class Size(val textSize: Float) { Small(12f), Medium(14f), Large(18f) }

    private var showRatingText = true
    private var showRatingCount = true

    fun configure(ratingSize: Size, isReadOnly: Boolean, showRatingText: Boolean, showRatingCount: Boolean) {
        textSize = ratingSize.textSize
        isClickable = !isReadOnly
        this.showRatingText = showRatingText
        this.showRatingCount = showRatingCount
    }

    fun setRating(rating: Double, count: Int?) {
        // For example, 3.6 gives four filled stars and one empty one; values outside 0 to 5 are
        // clamped.
        val stars = rating.roundToInt().coerceIn(0, 5)
        text = buildString {
            append("★".repeat(stars)).append("☆".repeat(5 - stars))
            if (showRatingText) append(" ").append(rating)
            if (showRatingCount && count != null) append(" (").append(count).append(")")
        }
    }
}
