package com.norvino.smartboxbeneficiary.extensions

/**
 * Milliseconds from this timestamp, taken with System.currentTimeMillis, until now.
 */
fun Long.timeSinceTimestampInTo(): Long = System.currentTimeMillis() - this
