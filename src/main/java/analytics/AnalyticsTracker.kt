package analytics

import com.norvino.beneficiary.domain.legacy.model.PriceLegacy
import yu.TrackedScreen

/**
 * An analytics service: it reports screens, transactions, events and properties of the user. A
 * service leaves alone what it does not report.
 */
interface AnalyticsTracker {
    fun initialize() {}
    fun trackScreen(screen: TrackedScreen) {}
    fun trackTransaction(price: PriceLegacy, paymentId: String?) {}
    fun track(event: Any) {}
    fun setUserProperty(name: String, value: String) {}

    /** The tracker of the classes that are handed none: it reports nothing. */
    companion object : AnalyticsTracker
}
