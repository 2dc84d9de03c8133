// Stand-in for the app's backend (local replacement server): accounts, tokens, vouchers, the
// product catalogue with availability, bookings, favourites and push subscriptions, held in
// memory and seeded from the data file. Answers are maps and lists that BackendServer writes as
// JSON; failures are ApiError (HTTP status plus the {code, message} body the app reads).
package stubs.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class ApiError(val status: Int, val code: String, message: String) : Exception(message)

class Backend(seed: Seed) {

    internal class Account(val email: String, val salt: String, val passwordHash: String)

    internal class Booking(
        val experienceId: String,
        val partnerId: String,
        val date: LocalDate,
        val nights: Int,
        val customer: Map<*, *>,
        val additionalRequirement: String?,
        val status: String
    )

    internal class Voucher(val seed: SeedVoucher) {
        var owner: String? = seed.owner
        var booking: Booking? = null
        var redeemedAt: LocalDateTime? = null
        val expiration: LocalDateTime = LocalDateTime.parse(seed.expirationDate)
    }

    internal class Subscription(val email: String, val applicationId: String, val deviceToken: String)

    private val random = SecureRandom()
    private val products = seed.products.associateBy { it.id }
    internal val vouchers = seed.vouchers.associate { it.id to Voucher(it) }
    internal val accounts = mutableMapOf<String, Account>()
    internal val tokens = mutableMapOf<String, String>()
    internal val favourites = mutableMapOf<Pair<String, String>, LinkedHashSet<String>>()
    internal val subscriptions = mutableMapOf<String, Subscription>()

    init {
        seed.accounts.forEach { createAccount(it.email, it.password) }
    }

    // ---- Accounts and tokens ------------------------------------------------------------------

    /**
     * The account email a bearer token belongs to, or null for a token this server never issued.
     */
    fun userForToken(token: String): String? = tokens[token]

    fun createBeneficiary(body: Map<*, *>): Map<String, Any?> {
        val email = body.string("email").trim().lowercase()
        val password = body.string("password")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiError(400, "BR001", "Invalid email address")
        if (password.length < 6) throw ApiError(400, "BR002", "The password must have at least 6 characters")
        if (accounts.containsKey(email)) throw ApiError(409, "AC001", "An account already exists for $email")
        createAccount(email, password)
        return issueToken(email)
    }

    fun authenticateBeneficiary(body: Map<*, *>): Map<String, Any?> {
        val email = body.string("email").trim().lowercase()
        val account = accounts[email]
        if (account == null || hash(account.salt, body.string("password")) != account.passwordHash) {
            throw ApiError(401, "LP001", "Invalid email or password")
        }
        return issueToken(email)
    }

    private fun createAccount(email: String, password: String) {
        val salt = ByteArray(16).also { random.nextBytes(it) }.let { Base64.getEncoder().encodeToString(it) }
        accounts[email.lowercase()] = Account(email.lowercase(), salt, hash(salt, password))
    }

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray())
            .let { Base64.getEncoder().encodeToString(it) }

    private fun issueToken(email: String): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = email
        return mapOf("token" to token)
    }

    // ---- Vouchers -----------------------------------------------------------------------------

    fun voucherProduct(voucherId: String): Map<String, Any?> = productJson(product(voucher(voucherId).seed.productId))

    /**
     * Without a confirmation code the voucher answers "generate" (the app then asks for the code);
     * with the right code it answers its own status, or, once past its expiration date, VR003 as
     * its registration does.
     */
    fun authenticateVoucher(body: Map<*, *>): Map<String, Any?> {
        val voucher = voucher(body.string("id"))
        val code = body["confirmationCode"] as String?
        val status = when {
            code.isNullOrBlank() -> "generate"
            code != voucher.seed.confirmationCode -> throw ApiError(400, "VR001", "Invalid voucher or confirmation code")
            status(voucher) == "expire" -> throw ApiError(400, "VR003", "The voucher has expired")
            else -> status(voucher)
        }
        return mapOf(
            "id" to voucher.seed.id,
            "status" to status,
            "expirationDate" to voucher.seed.expirationDate,
            "product" to productJson(product(voucher.seed.productId))
        )
    }

    fun registerVoucher(user: String, body: Map<*, *>) {
        val voucher = voucher(body.string("id"))
        val code = body["confirmationCode"] as String?
        if (code != null && code != voucher.seed.confirmationCode) {
            throw ApiError(400, "VR001", "Invalid voucher or confirmation code")
        }
        if (voucher.owner != null) throw ApiError(409, "VR002", "The voucher is already registered")
        if (status(voucher) == "expire") throw ApiError(400, "VR003", "The voucher has expired")
        voucher.owner = user
    }

    fun registeredVouchers(user: String, host: String, offset: Int, limit: Int): Map<String, Any?> {
        val owned = vouchers.values.filter { it.owner == user }.sortedBy { it.seed.id }
        return page(owned, offset, limit) { voucher ->
            val booking = voucher.booking
            mapOf(
                "id" to voucher.seed.id,
                "status" to status(voucher),
                "expirationDate" to voucher.seed.expirationDate,
                "isBooked" to (booking != null),
                "isRedeemed" to (voucher.redeemedAt != null),
                "isInvoiced" to (voucher.redeemedAt != null),
                "product" to productJson(product(voucher.seed.productId)),
                "confirmationCode" to voucher.seed.confirmationCode,
                "bookingUrl" to "http://$host/web/booking/${voucher.seed.id}",
                "exchangeUrl" to "http://$host/web/exchange/${voucher.seed.id}",
                "booking" to booking?.let {
                    mapOf(
                        "experience" to mapOf("id" to it.experienceId),
                        "partner" to mapOf("id" to it.partnerId),
                        "date" to dateTime(it.date.atStartOfDay())
                    )
                }
            )
        }
    }

    fun bookingDetails(user: String, voucherId: String, partnerId: String?, experienceId: String?): Map<String, Any?> {
        val booking = ownedVoucher(user, voucherId).booking
        if (booking == null ||
            (partnerId != null && partnerId != booking.partnerId) ||
            (experienceId != null && experienceId != booking.experienceId)
        ) {
            throw ApiError(404, "BK002", "No booking for this voucher")
        }
        return mapOf(
            "dateFrom" to dateTime(booking.date.atStartOfDay()),
            "dateTo" to dateTime(booking.date.plusDays(booking.nights.toLong()).atStartOfDay()),
            "status" to booking.status
        )
    }

    /**
     * Books every night from the date on; each must be available for the experience.
     */
    fun book(user: String, body: Map<*, *>) {
        val voucher = ownedVoucher(user, body.string("id"))
        if (status(voucher) == "expire") throw ApiError(400, "VR003", "The voucher has expired")
        if (voucher.booking != null || voucher.redeemedAt != null) throw ApiError(409, "VR005", "The voucher is already used")
        val experienceId = body.nested("experience").string("id")
        val activity = activityOfExperience(product(voucher.seed.productId), experienceId)
        if (body.nested("partner").string("id") != activity.partner.id) {
            throw ApiError(400, "BR003", "The partner does not offer this experience")
        }
        val customer = body.nested("customer")
        listOf("firstName", "lastName", "email", "phoneNumber").forEach {
            if (customer.string(it).isBlank()) throw ApiError(400, "BR004", "Missing customer $it")
        }
        val additionalRequirement = body["additionalRequirement"] as String?
        if ((additionalRequirement?.length ?: 0) > 200) throw ApiError(400, "BR005", "Additional requirement too long")
        val date = LocalDate.parse(body.string("date"))
        val nights = maxOf((body["minimumBookingDuration"] as? Number)?.toInt() ?: 1, activity.minimumBookingDuration, 1)
        if ((0 until nights).any { availability(activity, experienceId, date.plusDays(it.toLong())) == "unavailable" }) {
            throw ApiError(409, "BK001", "The experience is not available on these dates")
        }
        val confirmed = body["instantBooking"] == true && activity.isInstantBooking
        voucher.booking = Booking(experienceId, activity.partner.id, date, nights, customer, additionalRequirement,
            if (confirmed) "complete" else "pendingPartnerConfirmation")
    }

    fun redeem(user: String, body: Map<*, *>) {
        val voucher = ownedVoucher(user, body.string("id"))
        if (status(voucher) == "expire") throw ApiError(400, "VR003", "The voucher has expired")
        if (voucher.redeemedAt != null || voucher.booking != null) throw ApiError(409, "VR005", "The voucher is already used")
        voucher.redeemedAt = LocalDateTime.parse(body.string("date"))
    }

    private fun voucher(id: String): Voucher = vouchers[id] ?: throw ApiError(404, "VR001", "Unknown voucher $id")

    private fun ownedVoucher(user: String, id: String): Voucher =
        voucher(id).takeIf { it.owner == user } ?: throw ApiError(404, "VR001", "Voucher $id is not registered to this account")

    private fun status(voucher: Voucher): String =
        if (voucher.seed.status == "activate" && LocalDateTime.now().isAfter(voucher.expiration)) "expire" else voucher.seed.status

    // ---- Catalogue ----------------------------------------------------------------------------

    class Filter(
        val q: String?,
        val date: LocalDate?,
        val coordinates: String?,
        val radius: String?,
        val sort: String?
    )

    fun activities(productId: String, filter: Filter, offset: Int, limit: Int): Map<String, Any?> {
        val product = product(productId)
        return page(filtered(product, filter), offset, limit) { activity ->
            mapOf(
                "id" to activity.id,
                "name" to activity.name,
                "averageRating" to averageRating(activity),
                "reviewsNumber" to activity.reviews.size,
                "isReservable" to product.isReservable,
                "experiences" to activity.experiences.map(::experienceJson),
                "partner" to mapOf("city" to activity.partner.city, "id" to activity.partner.id, "regionName" to activity.partner.regionName),
                "isInstantBooking" to activity.isInstantBooking,
                "peopleNumber" to activity.peopleNumber,
                "images" to images(activity.images)
            )
        }
    }

    fun activityLocations(productId: String, filter: Filter, offset: Int, limit: Int): Map<String, Any?> =
        page(filtered(product(productId), filter), offset, limit) { activity ->
            mapOf(
                "activity" to mapOf(
                    "id" to activity.id,
                    "isInstantBooking" to activity.isInstantBooking,
                    "partner" to mapOf("longitude" to activity.partner.longitude, "latitude" to activity.partner.latitude)
                )
            )
        }

    fun detailedActivityLocations(productId: String, filter: Filter, offset: Int, limit: Int): Map<String, Any?> {
        val product = product(productId)
        return page(filtered(product, filter), offset, limit) { activity ->
            mapOf(
                "beneficiaryBookingFlow" to activity.beneficiaryBookingFlow,
                "id" to activity.id,
                "name" to activity.name,
                "peopleNumber" to activity.peopleNumber,
                "averageRating" to averageRating(activity),
                "reviewsNumber" to activity.reviews.size,
                "isReservable" to product.isReservable,
                "images" to images(activity.images),
                "experiences" to activity.experiences.map(::experienceJson),
                "partner" to mapOf(
                    "id" to activity.partner.id,
                    "city" to activity.partner.city,
                    "regionName" to activity.partner.regionName,
                    "longitude" to activity.partner.longitude,
                    "latitude" to activity.partner.latitude
                )
            )
        }
    }

    fun activityDetails(productId: String, activityId: String): Map<String, Any?> {
        val product = product(productId)
        return activityDetailsJson(product, activity(product, activityId))
    }

    /**
     * Reviews with a rating of at least [minRating] (0-10), newest first, best first, or
     * recommended and longest first ("most_relevant").
     */
    fun reviews(productId: String, activityId: String, minRating: Int, sort: String?, offset: Int, limit: Int): Map<String, Any?> {
        val reviews = activity(product(productId), activityId).reviews.filter { it.rating >= minRating }
        val sorted = when (sort) {
            "rating_desc" -> reviews.sortedWith(compareByDescending<SeedReview> { it.rating }.thenByDescending { it.date })
            "most_relevant" -> reviews.sortedWith(compareByDescending<SeedReview> { it.recommended == true }.thenByDescending { it.comment.length })
            else -> reviews.sortedByDescending { it.date }
        }
        return page(sorted, offset, limit) { review ->
            mapOf(
                "rating" to review.rating,
                "date" to review.date,
                "author" to review.author,
                "comment" to review.comment,
                "recommended" to review.recommended
            )
        }
    }

    fun ratings(productId: String, activityId: String, offset: Int): Map<String, Any?> {
        val ratings = activity(product(productId), activityId).ratings.drop(offset)
        return mapOf("data" to ratings.map { mapOf("starSummary" to it.starSummary, "label" to it.label) })
    }

    fun experienceDetails(productId: String, experienceId: String): Map<String, Any?> {
        val product = product(productId)
        val activity = activityOfExperience(product, experienceId)
        val experience = activity.experiences.first { it.id == experienceId }
        return mapOf(
            "beneficiaryBookingFlow" to activity.beneficiaryBookingFlow,
            "id" to experience.id,
            "name" to activity.name,
            "description" to activity.description,
            "averageRating" to averageRating(activity),
            "reviewsNumber" to activity.reviews.size,
            "isReservable" to product.isReservable,
            "components" to experience.components.map { mapOf("name" to it) },
            "partner" to partnerDetailsJson(activity.partner),
            "peopleNumber" to activity.peopleNumber,
            "images" to images(activity.images)
        )
    }

    fun bookingAvailability(productId: String, experienceId: String, startDate: LocalDate, endDate: LocalDate): Map<String, Any?> {
        val activity = activityOfExperience(product(productId), experienceId)
        if (endDate.isBefore(startDate)) throw ApiError(400, "BR006", "endDate is before startDate")
        val days = generateSequence(startDate) { it.plusDays(1) }.takeWhile { !it.isAfter(endDate) }
        return mapOf(
            "experience" to mapOf("id" to experienceId),
            "availabilities" to days.map { day ->
                val status = availability(activity, experienceId, day)
                mapOf("date" to day.toString(), "status" to status, "selectableStatus" to status)
            }.toList(),
            "instantBooking" to activity.isInstantBooking,
            "minimumBookingDuration" to activity.minimumBookingDuration
        )
    }

    private fun filtered(product: SeedProduct, filter: Filter): List<SeedActivity> {
        val centre = filter.coordinates?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
        val radius = filter.radius?.toDoubleOrNull()
        val q = filter.q?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val found = product.activities.filter { activity ->
            (q == null || listOf(activity.name, activity.description, activity.partner.city, activity.partner.regionName)
                .any { it.lowercase().contains(q) }) &&
                (filter.date == null || activity.experiences.any { availability(activity, it.id, filter.date) != "unavailable" }) &&
                (centre == null || radius == null ||
                    distanceKm(centre[0], centre[1], activity.partner.latitude, activity.partner.longitude) <= radius)
        }
        return if (filter.sort == "rating") found.sortedByDescending { averageRating(it) } else found
    }

    /**
     * "unavailable" for past days, closed days and nights already booked for the experience;
     * otherwise "available", or "provisional" when the partner confirms bookings by hand.
     */
    private fun availability(activity: SeedActivity, experienceId: String, day: LocalDate): String {
        val booked = vouchers.values.mapNotNull { it.booking }.any {
            it.experienceId == experienceId && !day.isBefore(it.date) && day.isBefore(it.date.plusDays(it.nights.toLong()))
        }
        return when {
            !day.isAfter(LocalDate.now()) -> "unavailable"
            activity.closedDays.any { DayOfWeek.valueOf(it) == day.dayOfWeek } -> "unavailable"
            booked -> "unavailable"
            activity.isInstantBooking -> "available"
            else -> "provisional"
        }
    }

    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    private fun averageRating(activity: SeedActivity): Double =
        if (activity.reviews.isEmpty()) 0.0 else (activity.reviews.map { it.rating }.average() * 10).roundToInt() / 10.0

    private fun product(id: String): SeedProduct = products[id] ?: throw ApiError(404, "PR001", "Unknown product $id")

    private fun activity(product: SeedProduct, id: String): SeedActivity =
        product.activities.firstOrNull { it.id == id } ?: throw ApiError(404, "AN001", "Unknown activity $id")

    private fun activityOfExperience(product: SeedProduct, experienceId: String): SeedActivity =
        product.activities.firstOrNull { activity -> activity.experiences.any { it.id == experienceId } }
            ?: throw ApiError(404, "EX001", "Unknown experience $experienceId")

    private fun productJson(product: SeedProduct): Map<String, Any?> = mapOf(
        "id" to product.id,
        "name" to product.name,
        "description" to product.description,
        "isReservable" to product.isReservable,
        "isMixed" to product.isMixed,
        "isExchangeOnly" to product.isExchangeOnly,
        "customType" to product.customType,
        "images" to images(product.images),
        "universe" to product.universe?.let { mapOf("code" to it.code, "name" to it.name) },
        "countries" to product.countries.map { mapOf("code" to it.code, "name" to it.name) }
    )

    private fun activityDetailsJson(product: SeedProduct, activity: SeedActivity): Map<String, Any?> = mapOf(
        "id" to activity.id,
        "name" to activity.name,
        "averageRating" to averageRating(activity),
        "reviewsNumber" to activity.reviews.size,
        "isReservable" to product.isReservable,
        "experiences" to activity.experiences.map(::experienceJson),
        "partner" to partnerDetailsJson(activity.partner),
        "description" to activity.description,
        "beneficiaryBookingFlow" to activity.beneficiaryBookingFlow,
        "peopleNumber" to activity.peopleNumber,
        "images" to images(activity.images)
    )

    private fun partnerDetailsJson(partner: SeedPartner): Map<String, Any?> = mapOf(
        "city" to partner.city,
        "name" to partner.name,
        "address" to partner.address,
        "postalCode" to partner.postalCode,
        "id" to partner.id,
        "regionName" to partner.regionName,
        "phoneNumber" to partner.phoneNumber,
        "longitude" to partner.longitude,
        "latitude" to partner.latitude
    )

    private fun experienceJson(experience: SeedExperience): Map<String, Any?> = mapOf(
        "id" to experience.id,
        "components" to experience.components.map { mapOf("name" to it) },
        "extraInformation" to experience.extraInformation
    )

    private fun images(urls: List<String>) = urls.map { mapOf("url" to it) }

    // ---- Favourites ---------------------------------------------------------------------------

    fun favourites(user: String, productId: String): Map<String, Any?> {
        product(productId)
        return mapOf("data" to favouriteIds(user, productId).map { mapOf("id" to it) })
    }

    fun detailedFavourites(user: String, productId: String): Map<String, Any?> {
        val product = product(productId)
        return mapOf("data" to favouriteIds(user, productId).map { activityDetailsJson(product, activity(product, it)) })
    }

    fun addFavourite(user: String, productId: String, body: Map<*, *>) {
        val activityId = body.string("activityId")
        activity(product(productId), activityId)
        favouriteIds(user, productId).add(activityId)
    }

    fun deleteFavourite(user: String, productId: String, activityId: String) {
        if (!favouriteIds(user, productId).remove(activityId)) throw ApiError(404, "AN002", "Activity $activityId is not a favourite")
    }

    private fun favouriteIds(user: String, productId: String) = favourites.getOrPut(user to productId) { LinkedHashSet() }

    // ---- Push ---------------------------------------------------------------------------------

    /**
     * A device token has one subscription at a time: subscribing again replaces it.
     */
    fun subscribe(user: String, body: Map<*, *>): Map<String, Any?> {
        val applicationId = body.string("applicationId")
        val deviceToken = body.string("deviceToken")
        if (applicationId.isBlank() || deviceToken.isBlank()) throw ApiError(400, "BR007", "applicationId and deviceToken are required")
        subscriptions.values.removeAll { it.applicationId == applicationId && it.deviceToken == deviceToken }
        val id = UUID.randomUUID().toString()
        subscriptions[id] = Subscription(user, applicationId, deviceToken)
        return mapOf("id" to id)
    }

    /**
     * The subscription id is its own credential (the device may be logged out by now); removing
     * an unknown id succeeds, as it is gone either way.
     */
    fun unsubscribe(body: Map<*, *>) {
        subscriptions.remove(body.string("id"))
    }

    // ---- Helpers ------------------------------------------------------------------------------

    private fun <T> page(items: List<T>, offset: Int, limit: Int, json: (T) -> Map<String, Any?>): Map<String, Any?> {
        val from = offset.coerceIn(0, items.size)
        val to = if (limit > 0) minOf(items.size, from + limit) else items.size
        return mapOf("paging" to mapOf("totalCount" to items.size), "data" to items.subList(from, to).map(json))
    }

    private fun dateTime(value: LocalDateTime): String = value.format(DATE_TIME)

    companion object {
        private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    }
}

/** A request body's field [name]: a string, or a map for [nested]; a missing one is a bad request. */
internal fun Map<*, *>.string(name: String): String =
    this[name] as? String ?: throw ApiError(400, "BR000", "Missing field $name")

internal fun Map<*, *>.nested(name: String): Map<*, *> =
    this[name] as? Map<*, *> ?: throw ApiError(400, "BR000", "Missing field $name")
