package formatting

/** Runs [block] with the three values when none is null. */
fun <A, B, C, R> ifAllNotNull(first: A?, second: B?, third: C?, block: (A, B, C) -> R): R? =
    if (first != null && second != null && third != null) block(first, second, third) else null
