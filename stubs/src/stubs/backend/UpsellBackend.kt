// Stand-in for the app's backend (local replacement server): the Plus (paid upsell) side of the
// boxes. It prices the extra nights and the Plus supplement of an activity from the seed's "plus"
// offers, tells their availability, and takes the upsell orders of the newer voucher API (free,
// bed-bank and paid bookings). A paid order waits for the payment provider (stubs.billing, a
// stand-in that answers unpaid); once paid, it is booked on the voucher through Backend.book.
package stubs.backend

import stubs.billing.PaymentProvider
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.abs

class UpsellBackend(private val backend: Backend, private val seed: Seed) {

    private class Order(
        val id: String,
        val user: String,
        val voucherId: String,
        val productId: String,
        val activity: SeedActivity,
        val experienceId: String,
        val startDate: LocalDate,
        val endDate: LocalDate,
        val customer: Map<*, *>,
        val specialRequirements: String?,
        val amount: Double,
        val currency: String,
        val successUrl: String
    ) {
        var status = "pendingPayment"
    }

    private val orders = linkedMapOf<String, Order>()

    /**
     * Each night from [startDate] to [endDate] (excluded) of the activity, with its availability and,
     * after the included nights, the price of that extra night.
     */
    fun nights(productId: String, activityId: String, startDate: LocalDate, endDate: LocalDate): Map<String, Any?> {
        val (activity, offer) = offer(productId, activityId)
        val experienceId = activity.experiences.first().id
        val days = availability(productId, experienceId, startDate, endDate.minusDays(1))
        return mapOf(
            "activityId" to activity.id,
            "experienceId" to experienceId,
            "includedNights" to offer.includedNights,
            "maxExtraNights" to offer.maxExtraNights,
            "plusPrice" to offer.plusPrice,
            "currency" to offer.currency,
            "instantBooking" to activity.isInstantBooking,
            "nights" to days.map { (day, status) ->
                mapOf("date" to day.toString(), "status" to status, "price" to nightPrice(offer, day))
            }
        )
    }

    /** A booking that costs nothing: the included nights of the box, without any Plus supplement. */
    fun bookFree(user: String, body: Map<*, *>) {
        val order = order(user, body, paid = false)
        if (order.amount > 0.0) throw ApiError(400, "BR008", "This booking has a price to pay")
        book(order)
    }

    /** A bed-bank stay: the included nights from the start date, as the bed bank's rate gives them. */
    fun bookBedbanks(user: String, productCode: String?, body: Map<*, *>) {
        val voucherId = body.string("voucherCode")
        val product = productOfVoucher(voucherId)
        if (productCode != null && productCode != product.id) throw ApiError(400, "BR003", "The voucher is not of product $productCode")
        val (activity, offer) = offer(product.id, body.string("activityId"))
        val startDate = LocalDate.parse(body.string("startDate"))
        val customer = body.nested("customer")
        book(
            Order(UUID.randomUUID().toString(), user, voucherId, product.id, activity, body.string("experienceId"), startDate,
                startDate.plusDays(offer.includedNights.toLong()), customer, body["specialRequirements"] as String?, 0.0,
                offer.currency, "")
        )
    }

    /**
     * A paid booking (extra nights, Plus supplement): the amount must be what the offer prices it at.
     * The order waits for its payment; the answer is the payment page to open.
     */
    fun bookPaid(user: String, host: String, body: Map<*, *>): Map<String, Any?> {
        val order = order(user, body, paid = true)
        val billing = body.nested("customer").nested("billingAddress")
        listOf("firstName", "lastName", "formattedAddress", "postcode", "city").forEach {
            if (billing.string(it).isBlank()) throw ApiError(400, "BR004", "Missing billing $it")
        }
        if (billing.nested("country").string("code").isBlank()) throw ApiError(400, "BR004", "Missing billing country")
        val method = body.nested("paymentDetails").string("paymentMethod")
        if (method !in listOf("VISA", "MASTERCARD", "PAYPAL")) throw ApiError(400, "BR009", "Unknown payment method $method")
        orders[order.id] = order
        return mapOf("paymentUrl" to "http://$host/web/payment/${order.id}")
    }

    /**
     * The booking of the voucher's latest order (for the activity, when named): confirmed once the
     * payment provider reports it paid, else still waiting for its payment.
     */
    fun bookingDetails(user: String, voucherId: String, activityId: String?): Map<String, Any?> {
        val order = orders.values.lastOrNull { it.user == user && it.voucherId == voucherId &&
            (activityId == null || activityId == it.activity.id || activity(it.productId, activityId)?.id == it.activity.id) }
            ?: throw ApiError(404, "BK002", "No booking for this voucher")
        if (order.status == "pendingPayment" && PaymentProvider.paid(order.id)) book(order)
        return mapOf(
            "isCancellable" to false,
            "dateFrom" to order.startDate.atStartOfDay().toString(),
            "dateTo" to order.endDate.atStartOfDay().toString(),
            "status" to order.status
        )
    }

    /** The page of the payment provider for an order: it shows the amount and goes back to the app. */
    fun paymentPage(orderId: String): String {
        val order = orders[orderId] ?: throw ApiError(404, "PY001", "Unknown order $orderId")
        return "<html><body><h1>Payment</h1><p>${order.activity.name}: %.2f ${order.currency}</p>".format(order.amount) +
            "<a href=\"${order.successUrl}\">Pay</a></body></html>"
    }

    private fun order(user: String, body: Map<*, *>, paid: Boolean): Order {
        val voucherId = body.string("voucherCode")
        val voucher = backend.registeredVouchers(user, "", 0, 0)["data"].let { it as List<*> }
            .map { it as Map<*, *> }.firstOrNull { it["id"] == voucherId }
            ?: throw ApiError(404, "VR001", "Voucher $voucherId is not registered to this account")
        if (voucher["isBooked"] == true || voucher["isRedeemed"] == true) throw ApiError(409, "VR005", "The voucher is already used")
        val product = productOfVoucher(voucherId)
        val experience = body.nested("experience")
        val experienceName = experience["name"] as String? ?: experience.string("id")
        val activity = product.activities.firstOrNull { a -> a.id == experienceName || a.experiences.any { it.id == experienceName } }
            ?: throw ApiError(404, "EX001", "Unknown experience $experienceName")
        val (_, offer) = offer(product.id, activity.id)
        val startDate = LocalDate.parse(body.string("startDate"))
        val endDate = (body["endDate"] as String?)?.let(LocalDate::parse) ?: startDate.plusDays(offer.includedNights.toLong())
        val nights = ChronoUnit.DAYS.between(startDate, endDate).toInt()
        if (nights < offer.includedNights) throw ApiError(400, "BR010", "A stay lasts at least ${offer.includedNights} nights")
        if (nights - offer.includedNights > offer.maxExtraNights) {
            throw ApiError(400, "BR011", "At most ${offer.maxExtraNights} extra nights can be added")
        }
        val experienceId = activity.experiences.first().id
        if (availability(product.id, experienceId, startDate, endDate.minusDays(1)).any { it.second == "unavailable" }) {
            throw ApiError(409, "BDNA001", "The activity is not available on these dates")
        }
        val price = price(offer, startDate, endDate)
        val amount = (body["amount"] as Map<*, *>?)?.get("amount")?.let { (it as Number).toDouble() }
        if (paid && amount != null && abs(amount - price) > 0.005) {
            throw ApiError(400, "BR008", "The amount %.2f is not the price %.2f".format(amount, price))
        }
        val customer = body.nested("customer")
        listOf("firstName", "lastName", "email", "phone").forEach {
            if (customer.string(it).isBlank()) throw ApiError(400, "BR004", "Missing customer $it")
        }
        return Order(UUID.randomUUID().toString(), user, voucherId, product.id, activity, experienceId, startDate, endDate,
            customer, body["specialRequirements"] as String?, price, offer.currency, body["successUrl"] as String? ?: "")
    }

    /** The whole stay as the voucher's booking: its nights are then taken for other bookings. */
    private fun book(order: Order) {
        backend.book(order.user, mapOf(
            "id" to order.voucherId,
            "experience" to mapOf("id" to order.experienceId),
            "partner" to mapOf("id" to order.activity.partner.id),
            "customer" to mapOf(
                "firstName" to order.customer["firstName"],
                "lastName" to order.customer["lastName"],
                "email" to order.customer["email"],
                "phoneNumber" to order.customer["phone"]
            ),
            "date" to order.startDate.toString(),
            "minimumBookingDuration" to ChronoUnit.DAYS.between(order.startDate, order.endDate).toInt(),
            "instantBooking" to true,
            "additionalRequirement" to order.specialRequirements
        ))
        order.status = "confirmed"
    }

    /** The Plus supplement and every night after the included ones, weekend nights at their own price. */
    private fun price(offer: SeedPlusOffer, startDate: LocalDate, endDate: LocalDate): Double =
        offer.plusPrice + generateSequence(startDate.plusDays(offer.includedNights.toLong())) { it.plusDays(1) }
            .takeWhile { it.isBefore(endDate) }.sumOf { nightPrice(offer, it) }

    private fun nightPrice(offer: SeedPlusOffer, night: LocalDate): Double =
        if (night.dayOfWeek == DayOfWeek.FRIDAY || night.dayOfWeek == DayOfWeek.SATURDAY) offer.weekendExtraNightPrice
        else offer.extraNightPrice

    private fun availability(productId: String, experienceId: String, from: LocalDate, to: LocalDate): List<Pair<LocalDate, String>> {
        if (to.isBefore(from)) return emptyList()
        val days = backend.bookingAvailability(productId, experienceId, from, to)["availabilities"] as List<*>
        return days.map { it as Map<*, *> }.map { LocalDate.parse(it["date"] as String) to it["status"] as String }
    }

    private fun offer(productId: String, activityId: String): Pair<SeedActivity, SeedPlusOffer> {
        val activity = activity(productId, activityId) ?: throw ApiError(404, "AN001", "Unknown activity $activityId")
        val offer = seed.plus.firstOrNull { it.productId == productId && it.activityId == activity.id }
            ?: throw ApiError(404, "PL001", "Activity $activityId has no Plus offer")
        return activity to offer
    }

    private fun activity(productId: String, idOrExperience: String): SeedActivity? =
        seed.products.firstOrNull { it.id == productId }?.activities
            ?.firstOrNull { a -> a.id == idOrExperience || a.experiences.any { it.id == idOrExperience } }

    private fun productOfVoucher(voucherId: String): SeedProduct {
        val voucher = seed.vouchers.firstOrNull { it.id == voucherId } ?: throw ApiError(404, "VR001", "Unknown voucher $voucherId")
        return seed.products.first { it.id == voucher.productId }
    }
}
