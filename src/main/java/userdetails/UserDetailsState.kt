package userdetails

import inputfield.InputFieldState

/** The user details form as shown: its fields, switches and the price to pay. */
data class UserDetailsState(
    val title: String,
    val price: String,
    val firstName: InputFieldState,
    val lastName: InputFieldState,
    val email: InputFieldState,
    val countryCode: String,
    val phone: InputFieldState,
    val additionalRequirement: InputFieldState,
    val useInfo: Boolean,
    val agreeWithTerms: Boolean,
)
