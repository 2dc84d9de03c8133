/*
 * Holds the code and message of an error reply from the API.
 */
package com.norvino.smartboxbeneficiary.api.model

data class AccountAlreadyExistsError(
    val code: String,
    val message: String
)
