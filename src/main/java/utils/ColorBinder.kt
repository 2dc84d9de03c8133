package utils

/**
 * Runs a block with values that must all be present; with any of them null, nothing runs and null
 * is returned.
 */
object ColorBinder {

    fun <A, B, R> bind(first: A?, second: B?, block: (A, B) -> R): R? = helpers.letBoth(first, second, block)

    fun <A, B, R> letBoth(first: A?, second: B?, block: (A, B) -> R): R? = bind(first, second, block)

    fun <A, B, C, D, R> ifAllNotNull(first: A?, second: B?, third: C?, fourth: D?, block: (A, B, C, D) -> R): R? =
        if (first != null && second != null && third != null && fourth != null) block(first, second, third, fourth) else null
}
