package com.norvino.beneficiary.core.utils

import kotlin.math.ceil

object MathUtils {
    /** The smallest whole number not below [value]: 2.1 gives 3, 2.0 gives 2. */
    fun roundUp(value: Float): Int = ceil(value).toInt()
}
