package vu

import com.norvino.beneficiary.domain.legacy.model.PriceLegacy
import yu.TrackedScreen

/**
 * An analytics service that reports screens and transactions.
 */
interface AnalyticsTracker {
    fun initialize()
    fun trackTransaction(price: PriceLegacy, paymentId: String?)
    fun trackScreen(screen: TrackedScreen)
}
