/*
 * Holds a customer's first name, last name, email and phone number, all required strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Customer(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phoneNumber: String
)
