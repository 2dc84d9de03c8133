package booking.checkout.base

import androidx.fragment.app.FragmentManager
import app.checkout2.CheckoutDetailsData
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo
import navigators.PriceBreakdownNavigator
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repository.BookingCheckoutRepository

/**
 * Opens the price breakdown of the checkout's booking over a screen, in the container given.
 */
class FragmentLauncher(tag: String, fragmentManager: FragmentManager) : KoinComponent {

    private val checkoutRepository: BookingCheckoutRepository by inject()
    private val navigator = PriceBreakdownNavigator(tag, fragmentManager)

    fun launch(containerId: Int) {
        checkoutRepository.checkoutDetailsData?.let { navigator.open(containerId, it.toPriceBreakdown()) }
    }
}

/**
 * The price breakdown of a checkout: the nights the box includes, the extra nights (the total less
 * the Plus supplement), the Plus supplement, and the total.
 */
fun CheckoutDetailsData.toPriceBreakdown(): PriceBreakdownFragmentParameters {
    val start = bookingDateRange.startDate
    val end = bookingDateRange.endDate
    val currency = totalPrice.currency
    val plus = detailedActivity.price.amount.toFloat()
    return PriceBreakdownFragmentParameters(
        title = detailedActivity.title,
        includedNights = PriceBreakDownInfo.IncludedNightsInfo(includedNights, start, start.plusDays(includedNights.toLong()),
            LocalPrice(0f, currency)),
        extraNights = PriceBreakDownInfo.ExtraNightsInfo(extraNights, start.plusDays(includedNights.toLong()), end,
            LocalPrice(totalPrice.amount.toFloat() - plus, currency)).takeIf { extraNights > 0 },
        plus = PriceBreakDownInfo.PlusInfo(LocalPrice(plus, currency)).takeIf { plus > 0f },
        total = PriceBreakDownInfo.TotalInfo(LocalPrice(totalPrice.amount.toFloat(), currency), detailedActivity.guests,
            includedNights + extraNights)
    )
}
