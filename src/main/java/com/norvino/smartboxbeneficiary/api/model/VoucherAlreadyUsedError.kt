/*
 * Code-and-message record; data-class equality never matches other classes' instances.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherAlreadyUsedError(
    val code: String,
    val message: String
)
