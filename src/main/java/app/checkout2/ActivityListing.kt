package app.checkout2

import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import kx.Price2

/**
 * The activity a checkout books, with what its screens show of it: the partner, what it includes,
 * its availability, restrictions, price and contacts.
 */
object ActivityListing {

    data class SelectedActivity(
        val activityId: String,
        val experienceId: String,
        val productId: String?,
        val title: String,
        val provider: Provider,
        val guests: String,
        val quantity: Int?,
        val activityItems: List<ActivityItem>,
        val options: List<Option>,
        val availability: Availability,
        val restrictions: List<String>,
        val price: Price2,
        val product: Product,
        val contactDetails: ContactDetails,
        val vouchers: List<Voucher>,
        val bedbanksInfo: BedbanksInfo? = null
    )

    data class Provider(val name: String, val partnerName: String, val supplementalCharges: String?)

    /** An experience of the activity: what it includes, and its free cancellation. */
    data class ActivityItem(
        val experienceId: String,
        val includedItems: List<String>,
        val isFreeCancellationAvailable: Boolean,
        val cancellationPercentage: Float?
    )

    /** A booking option: how many nights, and whether it costs nothing. */
    data class Option(val duration: Float?, val isFree: Boolean)

    data class Availability(val items: List<DateAvailability>)

    data class Product(val id: String, val identifier: String)

    data class ContactDetails(val description: String?, val supplementalCharges: String?, val contacts: List<Contact>?)

    data class Contact(val phone: String?, val email: String?, val website: String?)

    /** A voucher the booking uses, with the experiences it gives. */
    data class Voucher(val experiences: List<String>)

    /** A bed-bank stay's rate. */
    data class BedbanksInfo(val productCode: String, val rateCode: String, val resourceCode: String)
}
