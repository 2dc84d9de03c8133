package com.norvino.smartboxbeneficiary.extensions.platform

/**
 * Runs block with all values when none of them is null; otherwise gives null without running it.
 */
inline fun <A, B, R> multipleLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

inline fun <A, B, C, R> multipleLet(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null

inline fun <A, B, C, D, R> multipleLet(a: A?, b: B?, c: C?, d: D?, block: (A, B, C, D) -> R): R? =
    if (a != null && b != null && c != null && d != null) block(a, b, c, d) else null

inline fun <A, B, C, D, E, R> multipleLet(a: A?, b: B?, c: C?, d: D?, e: E?, block: (A, B, C, D, E) -> R): R? =
    if (a != null && b != null && c != null && d != null && e != null) block(a, b, c, d, e) else null
