/*
 * Holds an error code and message, with the same shape as BadRequestError.
 */
package com.norvino.smartboxbeneficiary.api.model

data class BookingNotFoundError (val code: String,
                                 val message: String)
