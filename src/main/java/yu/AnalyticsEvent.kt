package yu

/** What loading the shop ended in, under its analytics name. */
enum class AnalyticsEvent(val analyticsDesignation: String) {
    SHOP_HOME("shop_home_loaded"),
    SHOP_ERROR("shop_home_error")
}
