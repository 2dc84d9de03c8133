package jx

import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.smartboxbeneficiary.extensions.logNonFatalError
import sw.AnalyticsEvent

/** Reports a non-fatal event to the crash reporter, as the program reports its non-fatal errors. */
class LogNonFatalUseCase {
    fun log(event: AnalyticsEvent) {
        NonFatalError(
            errorCode = event.title,
            errorTitle = event.source.name,
            message = "${event.message}. ${event.description}".trim(),
            extraInfo = event.value
        ).logNonFatalError()
    }
}
