package customer

/**
 * The buyer's details as the backend keeps them: where the order goes and who pays for it.
 */
data class CustomerInfo(
    val email: String,
    val preferredTreatment: String = "",
    val firstName: String,
    val lastName: String,
    val fullAddress: String,
    val city: String,
    val postalCode: String,
    val country: String,
    val province: String? = null,
    val phoneNumber: String = ""
)
