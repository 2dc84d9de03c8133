/*
 * Implements AnalyticsTracker by writing each screen or transaction event to the debug log and
 * then passing it on through calls on e_2. A transaction is built from the price amount as a Float
 * together with its currency.
 */
package analytics

import android.content.Context
import com.norvino.beneficiary.domain.legacy.model.PriceLegacy
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import t7.e_2
import analytics.AnalyticsTracker
import w7.c_2
import yu.TrackedScreen

class ContentSquareTracker(private val context: Context,
                           private val logger: Logger) : AnalyticsTracker {
    override fun initialize() {
        // Initialise the Contentsquare SDK
        e_2.p(context)
        e_2.j(context)
    }


    override fun trackTransaction(price: PriceLegacy, paymentId: String?) {
        logger.debug("ContentSquareTrackingService", "Transaction: " + "price= $price | id = $paymentId")
        val transaction = c_2.a(price.amount.toFloat(), price.currency)
        // The let block runs only for a non-null id, so a null paymentId leaves the transaction
        // without one.
        paymentId?.let { transaction.e(it) }
        e_2.o(transaction.d())
    }

    override fun trackScreen(screen: TrackedScreen) {
        logger.debug("ContentSquareTrackingService", "ScreenView: " + screen.analyticsDesignation)
        // The screen is reported by the same analyticsDesignation string that was just logged.
        e_2.l(screen.analyticsDesignation)
    }

    companion object {
    }

}
