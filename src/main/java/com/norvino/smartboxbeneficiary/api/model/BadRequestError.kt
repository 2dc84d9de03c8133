/*
 * Holds a required error code together with its message text.
 */
package com.norvino.smartboxbeneficiary.api.model

data class BadRequestError (val code: String,
                            val message: String)
