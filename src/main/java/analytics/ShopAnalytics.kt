package analytics

/** The shop's screens under their analytics names. */
enum class Screen(val analyticsDesignation: String) {
    SHOP_HOME("shop_home")
}

data class TrackingParams(val screen: screens.AnalyticsScreen)

/**
 * An event for analytics or for the report of a non-fatal failure.
 */
data class AnalyticsEvent(
    val source: AnalyticsSource,
    val name: String,
    val errorMsg: String? = null,
    val parameters: Map<String, String> = emptyMap()
) {
    enum class AnalyticsSource { APP }
}
