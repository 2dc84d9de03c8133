// Stands in for the ContentSquare analytics SDK's transaction type, which the code reaches only under
// this obfuscated name (w7.c_2) and which no registry serves.
package w7

class c_2 private constructor(val value: Float, val currency: String, val id: String?) {

    /** Collects a transaction; [e] sets its id, [d] builds it. */
    class Builder internal constructor(private val value: Float, private val currency: String) {
        private var id: String? = null

        fun e(id: String): Builder = apply { this.id = id }

        fun d(): c_2 = c_2(value, currency, id)
    }

    override fun toString(): String = "$value $currency${id?.let { " (id $it)" } ?: ""}"

    companion object {
        /** A builder for a transaction of [value] in [currency]. */
        @JvmStatic
        fun a(value: Float, currency: String): Builder = Builder(value, currency)
    }
}
