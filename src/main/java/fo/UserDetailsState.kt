package fo

import nq.FieldState

/**
 * The booking's user details form: who books the activity, how to reach them, their notes, and
 * the price left to pay. Empty until the user fills it in.
 */
data class UserDetailsState(
    val activityName: String = "",
    val firstName: FieldState = FieldState(),
    val lastName: FieldState = FieldState(),
    val email: FieldState = FieldState(),
    val countryISOCode: String = "+33",
    val phone: FieldState = FieldState(),
    val notes: FieldState = FieldState(),
    val onTheSocialCart: Boolean = false,
    val isFormValid: Boolean = false,
    val priceToPay: String = "",
)
