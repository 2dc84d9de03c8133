package events

/**
 * What a screen reports or asks for: the analytics screen that it shows (the constants), or a
 * navigation request that its handler acts on (the nested classes).
 */
interface UiEvent {

    /** A screen shown, under its analytics name. */
    data class Screen(val name: String) : UiEvent

    object Back : UiEvent

    object Close : UiEvent

    object GoToHomepage : UiEvent

    /** Opens [destination] over the current screen. */
    class Dialog(val destination: Any) : UiEvent

    companion object {
        val VOUCHERS = Screen("vouchers")
        val REGISTER_BOX = Screen("register_box")
        val SHOP_CUSTOMER_DETAILS = Screen("shop_customer_details")
        val SHOP_SEND_METHOD = Screen("shop_send_method")
        val SHOP_ORDER_SUMMARY = Screen("shop_order_summary")
        val SHOP_ORDER_CONFIRMED = Screen("shop_order_confirmed")
    }
}
