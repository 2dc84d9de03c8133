package filtermodel

/**
 * A filter of the product list: its [key] (as the backend names it), its name, and the values
 * that it offers.
 */
data class Filter(val key: String, val name: String, val options: List<Option>) {
    data class Option(val value: String, val name: String)
}
