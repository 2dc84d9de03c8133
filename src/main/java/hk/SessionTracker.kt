package hk

import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger

/**
 * Counts the user's sessions: one starts when a screen comes to the front after
 * [SESSION_TIMEOUT_MS] without any.
 */
class SessionTracker(private val logger: Logger, private val clock: () -> Long = System::currentTimeMillis) {

    private var lastSeen = 0L
    var sessions = 0
        private set

    fun startSession() {
        val now = clock()
        if (lastSeen == 0L || now - lastSeen > SESSION_TIMEOUT_MS) {
            sessions++
            logger.i("SessionTracker", "session $sessions started")
        }
        lastSeen = now
    }

    private companion object {
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    }
}
