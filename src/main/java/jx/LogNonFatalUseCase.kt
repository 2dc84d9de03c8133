package jx

import com.crashlytics.android.Crashlytics
import sw.AnalyticsEvent

/** Reports a non-fatal event to the crash reporter, with what it concerns. */
class LogNonFatalUseCase {
    fun log(event: AnalyticsEvent) {
        Crashlytics.logException(
            IllegalStateException("${event.source} ${event.title}: ${event.message}. ${event.description} ${event.value ?: ""}".trim())
        )
    }
}
