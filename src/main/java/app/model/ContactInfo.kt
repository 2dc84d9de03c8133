package app.model

/** How a partner is reached, and the way it prefers. */
data class ContactInfo(
    val phoneNumber: String?,
    val emailAddress: String?,
    val website: String?,
    val contactMethod: ContactMethod?
) {
    enum class ContactMethod { PHONE_NUMBER, EMAIL_ADDRESS, WEBSITE, ON_PREMISES, NO_PREFERENCE }
}
