package shippingdata

import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsFragment
import lifecycle.ActivityProvider
import navigation.showCheckoutStep

/** Moves on from the chosen shipping method to the buyer's details. */
class ShippingViewModel(private val activityProvider: ActivityProvider) {
    fun load() = activityProvider.showCheckoutStep(CustomerDetailsFragment())
}

/** What the shipping step may do besides moving on: nothing yet. */
class ShippingActions
