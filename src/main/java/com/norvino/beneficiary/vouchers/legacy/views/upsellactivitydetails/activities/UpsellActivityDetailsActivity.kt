/*
 * Formats a LocalPrice for the given locale through PriceText and writes the result into a
 * TextView, used as a plain function value.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upsellactivitydetails.activities

import android.widget.TextView
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import java.util.Locale
import pricing.PriceText

internal class PriceFormatter(private val locale: Locale) : (TextView, LocalPrice) -> Unit {

    override fun invoke(view: TextView, price: LocalPrice) {
        view.text = PriceText.format(price, locale)
    }
}
