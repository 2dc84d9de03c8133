package com.norvino.smartboxbeneficiary.errors

/**
 * A task that was cancelled before it gave a result.
 */
class CancelledException : Exception()
