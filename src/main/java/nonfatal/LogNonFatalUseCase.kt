package nonfatal

import analytics.AnalyticsEvent
import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.smartboxbeneficiary.extensions.logNonFatalError

/** Reports a failure that the app got over, with what it was doing, as the program reports its non-fatal errors. */
class LogNonFatalUseCase {
    operator fun invoke(event: AnalyticsEvent) {
        NonFatalError(errorCode = event.name, errorTitle = event.source.name, message = event.errorMsg, extraInfo = event.parameters)
            .logNonFatalError()
    }
}
