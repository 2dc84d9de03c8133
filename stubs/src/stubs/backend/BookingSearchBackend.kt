// Stand-in for the app's backend (local replacement server): the newer booking search ("Friday")
// over the seed's products. A search is made from the user's criteria (product, days, filters);
// its pages list the product's activities that match, with the facets (activity types and time
// slots) that narrow it and how many activities each keeps. Also the newer voucher call for a
// booked experience, and the CMS's TripAdvisor rating images.
package stubs.backend

import java.time.LocalDate
import java.util.UUID

class BookingSearchBackend(private val seed: Seed, private val backend: Backend) {

    private class Search(
        val productId: String,
        val filters: List<Map<*, *>>,
        val dateFrom: LocalDate?,
        val dateTo: LocalDate?
    ) {
        val clicks = mutableListOf<String>()
        val highlights = mutableListOf<Map<*, *>>()
    }

    private class Slot(val label: String, val from: LocalDate, val to: LocalDate) {
        val id = "$from/$to"
    }

    private val searches = mutableMapOf<String, Search>()

    fun createSearch(body: Map<*, *>): Map<String, Any?> {
        val productId = body["productId"] as? String ?: throw ApiError(400, "BR000", "Missing field productId")
        product(productId)
        val search = Search(
            productId,
            (body["filters"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>(),
            (body["dateFrom"] as? String)?.let(LocalDate::parse),
            (body["dateTo"] as? String)?.let(LocalDate::parse)
        )
        val id = UUID.randomUUID().toString()
        searches[id] = search
        return mapOf("searchId" to id)
    }

    /**
     * A page (from 1) of the search's activities of [flavor]: "included" are the box's own; the
     * seed offers no "plus" (paid) or "extraNights" activities. Page 0 or size 0 gives only the
     * total and the facets.
     */
    fun activities(searchId: String, flavor: String?, page: Int, pageSize: Int): Map<String, Any?> {
        val search = search(searchId)
        val activities = if (flavor == null || flavor == "included") product(search.productId).activities else emptyList()
        val found = activities.filter { matches(search, it, null) }
        val items = if (page < 1 || pageSize < 1) emptyList() else found.drop((page - 1) * pageSize).take(pageSize)
        return mapOf(
            "total" to found.size,
            "items" to items.map { item(search, it) },
            "facets" to facets(search, activities)
        )
    }

    fun click(searchId: String, body: Map<*, *>) {
        search(searchId).clicks += body["code"] as? String ?: throw ApiError(400, "BR000", "Missing field code")
    }

    fun highlight(searchId: String, body: Map<*, *>) {
        search(searchId).highlights += body
    }

    /** The experience booked with the user's voucher, with its booking. */
    fun upcomingExperience(user: String, host: String, voucherId: String): Map<String, Any?> {
        val voucher = (backend.registeredVouchers(user, host, 0, 0)["data"] as List<*>)
            .filterIsInstance<Map<*, *>>().firstOrNull { it["id"] == voucherId }
            ?: throw ApiError(404, "VR001", "Voucher $voucherId is not registered to this account")
        val booking = voucher["booking"] as? Map<*, *> ?: throw ApiError(404, "BK002", "No booking for this voucher")
        val productId = (voucher["product"] as Map<*, *>)["id"] as String
        val experienceId = (booking["experience"] as Map<*, *>)["id"] as String
        val details = backend.bookingDetails(user, voucherId, null, null)
        return backend.experienceDetails(productId, experienceId) + mapOf(
            "booking" to mapOf(
                "isCancellable" to (details["status"] != "complete"),
                "dateFrom" to details["dateFrom"],
                "dateTo" to details["dateTo"],
                "status" to details["status"],
                "cancellationPolicyDays" to 0
            )
        )
    }

    fun tripAdvisorImages(): Map<String, Any?> = mapOf("images" to seed.tripAdvisorImages)

    /**
     * An activity matches when it has a chosen type (if types are chosen) and is available on a
     * day of the search's days and of the chosen time slot. [ignored] leaves one facet's choice
     * out, so that its options are counted against the others.
     */
    private fun matches(search: Search, activity: SeedActivity, ignored: String?): Boolean {
        val types = search.filters.filter { it["section"] == TYPE }.map { it["id"] }
        val slots = search.filters.filter { it["section"] == TIME_SLOT }.map { (it["id"] as String).split("/") }
        return (ignored == TYPE || types.isEmpty() || typeId(activity) in types) &&
            (ignored == TIME_SLOT || slots.all { availableBetween(search.productId, activity, LocalDate.parse(it[0]), LocalDate.parse(it[1])) }) &&
            (search.dateFrom == null || availableBetween(search.productId, activity, search.dateFrom, search.dateTo ?: search.dateFrom))
    }

    private fun availableBetween(productId: String, activity: SeedActivity, from: LocalDate, to: LocalDate): Boolean =
        activity.experiences.any { experience ->
            (backend.bookingAvailability(productId, experience.id, from, to)["availabilities"] as List<*>)
                .any { (it as Map<*, *>)["status"] != "unavailable" }
        }

    private fun facets(search: Search, activities: List<SeedActivity>): List<Map<String, Any?>> {
        val chosen = search.filters.map { it["section"] to it["id"] }.toSet()
        val typed = activities.filter { matches(search, it, TYPE) }
        val types = activities.map { typeId(it) to (seed.activityTypes[it.id] ?: OTHER) }.distinct().map { (id, label) ->
            facet(TYPE, id, label, typed.count { typeId(it) == id }, TYPE to id in chosen)
        }
        val timed = activities.filter { matches(search, it, TIME_SLOT) }
        val slots = slots().map { slot ->
            facet(TIME_SLOT, slot.id, slot.label, timed.count { availableBetween(search.productId, it, slot.from, slot.to) }, TIME_SLOT to slot.id in chosen)
        }
        return types + slots
    }

    private fun facet(section: String, id: String, label: String, count: Int, isSelected: Boolean) =
        mapOf("section" to section, "id" to id, "label" to label, "count" to count, "isSelected" to isSelected)

    /** The time slots, from tomorrow on. */
    private fun slots(): List<Slot> {
        val tomorrow = LocalDate.now().plusDays(1)
        return listOf(
            Slot("This week", tomorrow, tomorrow.plusDays(6)),
            Slot("This month", tomorrow, tomorrow.plusMonths(1)),
            Slot("Next three months", tomorrow, tomorrow.plusMonths(3))
        )
    }

    private fun item(search: Search, activity: SeedActivity): Map<String, Any?> = mapOf(
        "id" to activity.id,
        "code" to activity.experiences.first().id,
        "name" to activity.name,
        "city" to activity.partner.city,
        "region" to activity.partner.regionName,
        "latitude" to activity.partner.latitude,
        "longitude" to activity.partner.longitude,
        "imageUrl" to activity.images.firstOrNull(),
        "rating" to if (activity.reviews.isEmpty()) 0.0 else activity.reviews.map { it.rating }.average() / 2,
        "reviewCount" to activity.reviews.size,
        "category" to (seed.activityTypes[activity.id] ?: OTHER),
        "isPlus" to false,
        "supplierId" to activity.partner.id,
        "productId" to search.productId
    )

    private fun typeId(activity: SeedActivity): String =
        (seed.activityTypes[activity.id] ?: OTHER).lowercase().replace(Regex("[^a-z0-9]+"), "-")

    private fun search(id: String): Search = searches[id] ?: throw ApiError(404, "SR001", "Unknown or expired search $id")

    private fun product(id: String): SeedProduct =
        seed.products.firstOrNull { it.id == id } ?: throw ApiError(404, "PR001", "Unknown product $id")

    companion object {
        const val TYPE = "type"
        const val TIME_SLOT = "timeSlot"
        const val OTHER = "Other"
    }
}
