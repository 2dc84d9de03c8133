package state

/**
 * What a checkout screen tells its view model of itself: created, in front (RESUMED) or behind.
 */
data class ScreenState(val status: Status) {
    enum class Status { CREATED, RESUMED, PAUSED }
}
