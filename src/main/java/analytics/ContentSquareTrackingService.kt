/*
 * Implements ActionHandler by logging each dispatched screen name and passing it to e_2.l. The
 * setup calls run once for each new instance, at construction time.
 */
package analytics

import android.content.Context
import hp.ActionHandler
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import t7.e_2

class ContentSquareTrackingService(
    context: Context,
    private val logger: Logger
) : ActionHandler {

    /**
     * The context is a plain constructor parameter, so it is used only here and not kept
     * afterwards.
     */
    init {
        // Initialise the Contentsquare SDK
        e_2.p(context)
        e_2.j(context)
    }

    override suspend fun dispatchName(screenName: String) {
        logger.debug("ContentSquareTrackingService", "ScreenView: $screenName")
        e_2.l(screenName)
    }

    companion object {
    }

}
