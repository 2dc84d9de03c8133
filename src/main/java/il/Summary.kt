/*
 * Models the confirmation rows as a sealed hierarchy. Each subclass fixes its own view type from
 * the constants below, so an adapter can switch on viewType to choose a layout. The header card
 * wraps its product and details in nested classes that are read through accessor methods.
 */
package il

/**
 * The rows of an order's confirmation.
 */
object Summary {

    /**
     * Callers never pass viewType; each subclass supplies it.
     */
    sealed class Model(val viewType: Int) {

        /** The product ordered, with what was ordered of it. */
        class HeaderCard(private val product: Product, private val details: Details) : Model(HEADER) {
            class Product(private val name: String, private val imageUrls: List<String>?) {
                fun name() = name
                fun imageUrls() = imageUrls
            }

            class Details(private val description: String) {
                fun description() = description
            }

            fun product() = product
            fun details() = details
        }

        data class Row(val label: String, val value: String) : Model(ROW)

        data class Total(val label: String, val value: String) : Model(TOTAL)

        class Button(val label: String, val onClick: () -> Unit) : Model(BUTTON)
    }

    const val ROW = 111
    const val TOTAL = 222
    const val BUTTON = 333
    const val HEADER = 777
}
