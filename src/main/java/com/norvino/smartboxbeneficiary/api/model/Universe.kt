/*
 * Pairs a code with a name as a value-compared record.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Universe(
    val code: String,
    val name: String
)
