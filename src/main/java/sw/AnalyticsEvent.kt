package sw

/**
 * A non-fatal event worth reporting: where it came from, what happened and the data it concerns.
 */
data class AnalyticsEvent(
    val source: AnalyticsSource,
    val title: String = "",
    val message: String,
    val description: String = "",
    val value: Any? = null,
) {
    enum class AnalyticsSource { FRIDAY }
}
