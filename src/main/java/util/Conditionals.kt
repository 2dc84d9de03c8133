package util

/** [value] when this is true, else null: `flag.ifTrue(a).orElse(b)` picks between two values. */
fun <T> Boolean.ifTrue(value: T): T? = if (this) value else null

/** This value, or [other] when it is null. */
fun <T> T?.orElse(other: T): T = this ?: other
