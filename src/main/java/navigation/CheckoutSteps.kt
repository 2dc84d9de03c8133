package navigation

import androidx.fragment.app.Fragment
import com.norvino.beneficiary.feature.checkout.shipping.ShippingConfigFragment
import com.norvino.beneficiary.feature.checkout.summary.SummaryFragment
import com.norvino.smartboxbeneficiary.R
import lifecycle.ActivityProvider

/**
 * Shows [fragment] as the step of the checkout in front; back returns to the step before.
 */
fun ActivityProvider.showCheckoutStep(fragment: Fragment) {
    currentActivity?.supportFragmentManager?.beginTransaction()
        ?.replace(R.id.checkout_step_container, fragment)
        ?.addToBackStack(null)
        ?.commit()
}

/** Opens the checkout's shipping step. */
class ShippingViewModel(private val activityProvider: ActivityProvider) {
    fun navigate() = activityProvider.showCheckoutStep(ShippingConfigFragment())
}

/** Opens the checkout's summary, where a promo code applies and the order is paid. */
class PromoCodeViewModel(private val activityProvider: ActivityProvider) {
    fun navigate() = activityProvider.showCheckoutStep(SummaryFragment())
}
