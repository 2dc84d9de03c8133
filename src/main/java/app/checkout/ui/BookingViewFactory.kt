/*
 * Inflates standalone rows for the booking summary: an experience line with its included label
 * hidden, and a text row with an optional price.
 */
package app.checkout.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.ui.binding.ExperienceComponentBinding
import app.ui.binding.RvUpsellExtraNightsIncludedBinding
import com.norvino.beneficiary.core.utils.setVisible

object BookingViewFactory {
    fun inflateExperience(experience: String, context: Context): View =
        ExperienceComponentBinding.inflate(LayoutInflater.from(context)).apply {
            text.text = experience
            includedLabel.setVisible(false)
        }.root

    fun inflatePriceComponent(
        formattedPrice: String?,
        componentText: String,
        context: Context,
        showPrice: Boolean = false,
    ): View =
        RvUpsellExtraNightsIncludedBinding.inflate(LayoutInflater.from(context)).apply {
            text.text = componentText
            // A null price leaves the price view as the layout defines it; a given price is shown
            // only when showPrice is true, which it is not by default.
            if (formattedPrice != null) {
                price.text = formattedPrice
                price.setVisible(showPrice)
            }
        }.root
}
