package helpers

/** Runs [block] with both values when neither is null. */
fun <A, B, R> letBoth(first: A?, second: B?, block: (A, B) -> R): R? =
    if (first != null && second != null) block(first, second) else null
