package app.checkout2

/**
 * The guest of a checkout, and the address the booking is billed to.
 */
data class FormData(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val countryCode: String = "",
    val title: String = "",
    val billingDetails: UserBillingDetailsInfo = UserBillingDetailsInfo()
) {
    /** The name the booking is made in. */
    val leadName: String
        get() = "$firstName $lastName"
}
