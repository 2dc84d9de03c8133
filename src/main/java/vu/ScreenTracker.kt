package vu

/**
 * An analytics service that keeps properties of the user.
 */
interface ScreenTracker {
    fun setUserProperty(name: String, value: String)
}
