/*
 * A serializable billing address that builds display strings for the address block and the full
 * name.
 */
package app.checkout2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import core.StringFormatter

/**
 * The fixed serial name, not the class path, identifies this type in serialized data.
 */
@Serializable
@SerialName("com.norvino.beneficiary.domain.booking.chekcout.models.UserBillingDetailsInfo")
data class UserBillingDetailsInfo(
    val firstName: String = "",
    val lastName: String = "",
    val addressOne: String = "",
    val addressTwo: String = "",
    val city: String = "",
    val postalCode: String = "",
    val billingCountryCode: String = ""
) {
    /**
     * Each line ends with a space and a newline, so an empty addressTwo still leaves a blank line.
     */
    val formattedAddress: String
        get() = addressOne + " \n" +
                addressTwo + " \n" +
                "$city $postalCode" + " \n" +
                StringFormatter.countryName(billingCountryCode)

    val fullName: String
        get() = "$firstName $lastName"
}
