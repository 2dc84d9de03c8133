/*
 * Provides one-to-one converters from API models to app models, each copying fields straight into
 * the target's constructor.
 */
package app.converters

import com.norvino.beneficiary.api.model.Contact
import com.norvino.smartboxbeneficiary.api.model.Country
import com.norvino.smartboxbeneficiary.api.model.Image
import com.norvino.beneficiary.api.model.Location
import com.norvino.smartboxbeneficiary.api.model.Price
import com.norvino.smartboxbeneficiary.api.model.Universe
import java.math.BigDecimal
import app.model.ContactInfo
import com.norvino.smartboxbeneficiary.state.states.Coordinates
import app.model.CountryInfo
import images.ImageModel as ImageInfo
import app.model.LocationInfo
import kx.Price2
import app.model.UniverseInfo

/**
 * Arguments are positional, so their order must follow ContactInfo's constructor. A null preferred
 * method stays null.
 */
fun Contact.  toContactDetails() = ContactInfo(phoneNumber, emailAddress, website, preferredContactMethod?.toContactMethod())
/**
 * The when has no else branch, so adding a constant to the API enum stops compilation until it is
 * mapped here.
 */
fun Contact.PreferredContactMethod.toContactMethod() = when (this) {
    Contact.PreferredContactMethod.PHONE_NUMBER -> ContactInfo.ContactMethod.PHONE_NUMBER
    Contact.PreferredContactMethod.EMAIL_ADDRESS -> ContactInfo.ContactMethod.EMAIL_ADDRESS
    Contact.PreferredContactMethod.WEBSITE -> ContactInfo.ContactMethod.WEBSITE
    Contact.PreferredContactMethod.ON_PREMISES -> ContactInfo.ContactMethod.ON_PREMISES
    Contact.PreferredContactMethod.NO_PREFERENCE -> ContactInfo.ContactMethod.NO_PREFERENCE
}
/**
 * Latitude and longitude are grouped into a single Coordinates value.
 */
fun Location.toLocation() = LocationInfo(city, address, regionName, postalCode, Coordinates(latitude, longitude))
fun Universe.toUniverse() = UniverseInfo(code, name)
fun Country.toCountry() = CountryInfo(code, name)
fun Image.toImage() = ImageInfo(url)
/**
 * The amount goes through its string form into BigDecimal. If it is a Double, 0.1 becomes exactly
 * 0.1 rather than the long binary expansion that BigDecimal(double) would produce.
 */
fun Price.toPrice() = Price2(BigDecimal(amount.toString()), currencyCode)
