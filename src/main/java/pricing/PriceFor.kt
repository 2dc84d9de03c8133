package pricing

import app.checkout2.CheckoutDetailsData
import kx.Price2
import kx.SearchDates

/** What the extra nights of the stay cost: the total less the Plus supplement; null without extra nights. */
fun priceFor(dates: SearchDates, details: CheckoutDetailsData): Price2? =
    details.takeIf { it.extraNights > 0 && it.bookingDateRange == dates }
        ?.let { Price2(it.totalPrice.amount - it.detailedActivity.price.amount, it.totalPrice.currency) }
