/*
 * Bundles email and password credentials with the brand and country they apply to.
 */
package com.norvino.smartboxbeneficiary.api.model

data class BeneficiaryAuthenticate(val email: String,
                                   val password: String,
                                   val brand: String,
                                   val country: String)
