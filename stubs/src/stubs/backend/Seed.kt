// Stand-in for the app's backend (local replacement server): the shape of its data file,
// stubs/data/backend.json, read once at start-up.
package stubs.backend

class Seed(
    val products: List<SeedProduct> = emptyList(),
    val vouchers: List<SeedVoucher> = emptyList(),
    val accounts: List<SeedAccount> = emptyList(),
    // The Plus (paid upsell) offers of the boxes' activities
    val plus: List<SeedPlusOffer> = emptyList(),
    // Booking search (new-gen): each activity's type (by activity id), and TripAdvisor's rating
    // images (by rating)
    val activityTypes: Map<String, String> = emptyMap(),
    val tripAdvisorImages: Map<String, String> = emptyMap()
)

class SeedAccount(val email: String, val password: String)

/**
 * A voucher (box serial). [owner] is the email of the account it is registered to, if any.
 */
class SeedVoucher(
    val id: String,
    val confirmationCode: String,
    val productId: String,
    val status: String,
    val expirationDate: String,
    val owner: String? = null
)

class SeedProduct(
    val id: String,
    val name: String,
    val description: String,
    val isReservable: Boolean,
    val isMixed: Boolean = false,
    val isExchangeOnly: Boolean = false,
    val customType: String? = null,
    val images: List<String> = emptyList(),
    val universe: SeedNamed? = null,
    val countries: List<SeedNamed> = emptyList(),
    val activities: List<SeedActivity> = emptyList()
)

class SeedNamed(val code: String, val name: String)

/**
 * An activity of a product. Days in [closedDays] (e.g. "MONDAY") are never available; other days
 * are available, or provisional when the partner confirms by hand ([isInstantBooking] false).
 */
class SeedActivity(
    val id: String,
    val name: String,
    val description: String,
    val beneficiaryBookingFlow: String = "default",
    val peopleNumber: String,
    val isInstantBooking: Boolean,
    val minimumBookingDuration: Int = 1,
    val closedDays: List<String> = emptyList(),
    val images: List<String> = emptyList(),
    val partner: SeedPartner,
    val experiences: List<SeedExperience>,
    val reviews: List<SeedReview> = emptyList(),
    val ratings: List<SeedRating> = emptyList()
)

class SeedPartner(
    val id: String,
    val name: String,
    val address: String,
    val postalCode: String,
    val city: String,
    val regionName: String,
    val phoneNumber: String? = null,
    val latitude: Double,
    val longitude: Double
)

class SeedExperience(val id: String, val components: List<String>, val extraInformation: String? = null)

/**
 * [rating] is on the 0-10 scale the app halves for its stars.
 */
class SeedReview(
    val rating: Double,
    val date: String,
    val author: String,
    val comment: String,
    val recommended: Boolean? = null
)

class SeedRating(val starSummary: Double, val label: String)

/**
 * The Plus offer of an activity: the nights the box includes, then up to [maxExtraNights] extra
 * nights at [extraNightPrice] (Friday and Saturday nights at [weekendExtraNightPrice]), and the
 * [plusPrice] supplement of a Plus activity (0 for an activity the box includes).
 */
class SeedPlusOffer(
    val productId: String,
    val activityId: String,
    val includedNights: Int,
    val maxExtraNights: Int,
    val extraNightPrice: Double,
    val weekendExtraNightPrice: Double,
    val plusPrice: Double = 0.0,
    val currency: String = "EUR"
)
