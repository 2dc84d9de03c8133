package com.norvino.smartboxbeneficiary.errors

/**
 * A task that ended without a result.
 */
class FailureException : Exception()
