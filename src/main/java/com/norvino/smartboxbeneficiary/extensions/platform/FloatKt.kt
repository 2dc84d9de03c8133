package com.norvino.smartboxbeneficiary.extensions.platform

/**
 * Keeps the value inside the alpha range, e.g. 1.4 gives 1 and -0.2 gives 0.
 */
fun Float.alphaLimit(): Float = coerceIn(0f, 1f)
