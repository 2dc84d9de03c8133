/*
 * Treats a null Int as zero, e.g. null.orZero gives 0.
 */
package com.norvino.beneficiary.core.utils

val Int?.orZero: Int
    get() = this ?: 0
