package configuration

/**
 * The countries the shop delivers to (ISO codes) and the currency it sells in.
 */
data class CheckoutConfig(val countries: List<String>, val currency: String)
