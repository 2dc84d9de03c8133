/*
 * Throwable pairing a failed push's PushInfo with the error behind it.
 */
package com.norvino.smartboxbeneficiary.services

class PushException(val pushInfo: PushInfo, val error: Throwable) : Throwable()
