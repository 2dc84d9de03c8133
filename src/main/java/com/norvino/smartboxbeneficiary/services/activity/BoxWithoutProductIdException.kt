/*
 * Defines a message-only error type that extends Throwable directly, so a catch of Exception does
 * not catch it.
 */
package com.norvino.smartboxbeneficiary.services.activity

class BoxWithoutProductIdException(message: String) : Throwable(message)
