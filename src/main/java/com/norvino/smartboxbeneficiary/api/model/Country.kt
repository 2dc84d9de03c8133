/*
 * Pairs a country code with its name; data-class equality compares both strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Country(
    val code: String,
    val name: String
)
