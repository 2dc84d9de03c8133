package com.norvino.beneficiary.api.model

/**
 * How a partner is reached (newer API), and the way it prefers.
 */
data class Contact(
    val phoneNumber: String? = null,
    val emailAddress: String? = null,
    val website: String? = null,
    val preferredContactMethod: PreferredContactMethod? = null
) {
    enum class PreferredContactMethod { PHONE_NUMBER, EMAIL_ADDRESS, WEBSITE, ON_PREMISES, NO_PREFERENCE }
}
