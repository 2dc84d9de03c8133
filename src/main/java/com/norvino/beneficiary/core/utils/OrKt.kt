package com.norvino.beneficiary.core.utils

/** This value, or [default] when it is null. */
fun <T> T?.or(default: T): T = this ?: default
