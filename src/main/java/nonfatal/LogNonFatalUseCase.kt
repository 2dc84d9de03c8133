package nonfatal

import analytics.AnalyticsEvent
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger

/** Reports a failure that the app got over, with what it was doing. */
class LogNonFatalUseCase(private val logger: Logger) {
    operator fun invoke(event: AnalyticsEvent) {
        logger.w("NonFatal", "${event.name}: ${event.errorMsg} ${event.parameters}")
    }
}
