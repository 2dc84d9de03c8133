/*
 * Carries the fields for creating an account: credentials, brand, country and newsletter choice.
 */
package com.norvino.smartboxbeneficiary.api.model

data class BeneficiaryCreateAccount(val email: String,
                                    val password: String,
                                    val brand: String,
                                    val country: String,
                                    val isSubscribedToNewsletters: Boolean,
                                    val language: String? = null)
