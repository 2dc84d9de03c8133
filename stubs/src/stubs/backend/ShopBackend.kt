// Stand-in for the app's backend (local replacement server): the buyer shop of the new version.
// Its catalogue (home page with banner, categories and best sellers, the ribbon, filters, the
// product list with its filters, sort and pages, product details with their included experiences)
// and its checkout (checkout settings, shipping methods, customer details, carts, promo codes and
// orders), held in memory. The boxes themselves (name, description, images, activities) are the
// seed's products; stubs/data/shop.json adds what the shop sells them for. Payment is not made
// here: an order is paid once the reference that the app's payment service gave is recorded.
package stubs.backend

import java.time.LocalDate
import java.util.UUID
import kotlin.math.roundToLong

class ShopSeed(
    val home: Map<String, Any?> = emptyMap(),
    val ribbon: Map<String, Any?>? = null,
    val filters: List<Map<String, Any?>> = emptyList(),
    val products: List<ShopSeedProduct> = emptyList(),
    val shippingMethods: List<ShopSeedShipping> = emptyList(),
    val promoCodes: List<ShopSeedPromoCode> = emptyList(),
    val currency: String = "EUR"
)

/**
 * What the shop sells box [id] for. [experienceValue] is the price range of each of its
 * experiences; [tags] are matched by the "tag" filter (the home page's best sellers).
 */
class ShopSeedProduct(
    val id: String,
    val category: String,
    val people: String,
    val price: Double,
    val oldPrice: Double? = null,
    val rating: Double,
    val reviews: Int,
    val validityMonths: Int,
    val experienceType: String,
    val experienceValue: List<Double>,
    val tags: List<String> = emptyList(),
    val whatsIncluded: List<String> = emptyList(),
    val whatNeedToKnow: List<String> = emptyList()
)

class ShopSeedShipping(val id: String, val name: String, val price: Double, val days: Int, val countries: List<String>)

/** Either [percent] off the items or a fixed [amount] off, from a [minimumTotal] on. */
class ShopSeedPromoCode(val code: String, val percent: Int? = null, val amount: Double? = null, val minimumTotal: Double = 0.0)

class ShopBackend(private val seed: ShopSeed, boxes: List<SeedProduct>) {

    private class Order(val id: String, val owner: String?, val json: Map<String, Any?>) {
        var paymentReference: String? = null
        fun json() = json + ("status" to if (paymentReference != null) "paid" else "awaiting payment")
    }

    private val boxes = boxes.associateBy { it.id }
    private val products = seed.products.filter { it.id in this.boxes }
    private val customers = mutableMapOf<String, Map<*, *>>()
    private val carts = mutableMapOf<String, MutableMap<String, Int>>()
    private val cartLocales = mutableMapOf<String, Map<*, *>>()
    private val orders = linkedMapOf<String, Order>()

    // ---- Catalogue ----------------------------------------------------------------------------

    fun home(): Map<String, Any?> = seed.home

    /** The ribbon over the shop, or nothing (204) when none is set. */
    fun ribbon(): Map<String, Any?>? = seed.ribbon

    fun filters(): Map<String, Any?> = mapOf("filters" to seed.filters)

    /**
     * Products matching every filter key (any of its values), sorted by [sort] ("selection" keeps
     * the catalogue's order, "price.asc", "price.desc", "rating"), [size] a page from [page] 0 on.
     */
    fun products(filters: Map<String, List<String>>, sort: String?, page: Int, size: Int): Map<String, Any?> {
        val matching = products.filter { product -> filters.all { (key, values) -> values.isEmpty() || facets(product, key).any { it in values } } }
        val sorted = when (sort) {
            null, "", "selection" -> matching
            "price.asc" -> matching.sortedBy { it.price }
            "price.desc" -> matching.sortedByDescending { it.price }
            "rating" -> matching.sortedByDescending { it.rating }
            else -> throw ApiError(400, "BR010", "Unknown sort $sort")
        }
        val from = (page * size).coerceIn(0, sorted.size)
        val to = if (size > 0) minOf(sorted.size, from + size) else sorted.size
        return mapOf("total" to sorted.size, "page" to page, "products" to sorted.subList(from, to).map(::productJson))
    }

    fun product(id: String): Map<String, Any?> = productJson(shopProduct(id))

    /** The experiences (activities) of a product's box, a page at a time. */
    fun experiences(productId: String, page: Int, size: Int): Map<String, Any?> {
        val product = shopProduct(productId)
        val activities = box(productId).activities
        val from = (page * size).coerceIn(0, activities.size)
        val to = if (size > 0) minOf(activities.size, from + size) else activities.size
        return mapOf("total" to activities.size, "page" to page, "experiences" to activities.subList(from, to).map {
            mapOf(
                "id" to it.id,
                "title" to it.name,
                "images" to it.images.map { url -> mapOf("url" to url) },
                "pricing" to mapOf("priceRange" to mapOf("min" to product.experienceValue.first(), "max" to product.experienceValue.last()))
            )
        })
    }

    private fun facets(product: ShopSeedProduct, key: String): List<String> = when (key) {
        "category" -> listOf(product.category)
        "people" -> listOf(product.people)
        "tag" -> product.tags
        else -> throw ApiError(400, "BR011", "Unknown filter $key")
    }

    private fun productJson(product: ShopSeedProduct): Map<String, Any?> {
        val box = box(product.id)
        return mapOf(
            "id" to product.id,
            "title" to box.name,
            "description" to box.description,
            "imageUrls" to box.images,
            "category" to product.category,
            "personCount" to product.people,
            "displayPrice" to price(product.price),
            "basePrice" to product.oldPrice?.let(::price),
            "rating" to product.rating,
            "reviewsCount" to product.reviews,
            "voucherValidity" to mapOf("type" to "DURATION", "duration" to product.validityMonths),
            "experienceType" to product.experienceType,
            "experiencesCount" to box.activities.size,
            "locationsCount" to box.activities.map { it.partner.city }.distinct().size,
            "activityName" to box.activities.singleOrNull()?.name,
            "whatsIncluded" to product.whatsIncluded,
            "whatNeedToKnow" to product.whatNeedToKnow
        )
    }

    private fun price(amount: Double) = mapOf("amount" to amount, "currencyCode" to seed.currency)

    private fun shopProduct(id: String) = products.firstOrNull { it.id == id } ?: throw ApiError(404, "SH001", "Unknown product $id")

    private fun box(id: String) = boxes.getValue(id)

    // ---- Checkout -----------------------------------------------------------------------------

    /** The countries that some shipping method reaches. */
    fun checkoutConfig(): Map<String, Any?> =
        mapOf("countries" to seed.shippingMethods.flatMap { it.countries }.distinct(), "currency" to seed.currency)

    /** The shipping methods that reach [country] (all of them without one), cheapest first. */
    fun shippingMethods(productId: String, country: String?): Map<String, Any?> {
        shopProduct(productId)
        val methods = seed.shippingMethods.filter { country == null || country in it.countries }.sortedBy { it.price }
        return mapOf("countries" to checkoutConfig()["countries"], "methods" to methods.map {
            mapOf("id" to it.id, "name" to it.name, "price" to price(it.price), "deliveryDays" to it.days)
        })
    }

    /** The details the account's last order or submission left, or nothing (204). */
    fun customer(user: String): Map<*, *>? = customers[user]

    fun saveCustomer(user: String, body: Map<*, *>) {
        requireCustomer(body)
        customers[user] = body
    }

    fun addCartItem(cartId: String, body: Map<*, *>) {
        val productId = body.string("productId")
        shopProduct(productId)
        val quantity = (body["quantity"] as? Number)?.toInt() ?: 1
        if (quantity < 1) throw ApiError(400, "SH002", "The quantity must be at least 1")
        val cart = carts.getOrPut(cartId) { linkedMapOf() }
        cart[productId] = (cart[productId] ?: 0) + quantity
    }

    fun cart(cartId: String): Map<String, Any?> {
        val cart = carts[cartId] ?: throw ApiError(404, "SH003", "Unknown cart $cartId")
        return mapOf("id" to cartId, "locale" to cartLocales[cartId],
            "items" to cart.map { (id, quantity) -> mapOf("productId" to id, "quantity" to quantity) })
    }

    /** The country and language that a cart's prices and mails are in. */
    fun setCartLocale(cartId: String, body: Map<*, *>) {
        if (cartId !in carts) throw ApiError(404, "SH003", "Unknown cart $cartId")
        cartLocales[cartId] = mapOf("country" to body.string("country"), "language" to body.string("language"))
    }

    /** The discount that [body]'s code gives on its product and quantity, or SH004 for no such code. */
    fun applyPromoCode(body: Map<*, *>): Map<String, Any?> {
        val items = itemsTotal(body)
        val promo = promoCode(body.string("code"), items)
        return mapOf("code" to promo.code, "discount" to price(discount(promo, items)), "itemsTotal" to price(items))
    }

    /**
     * Records an order: its product and quantity, the shipping method (which must reach the
     * customer's country), the customer, a promo code if any and the totals. It awaits its payment.
     */
    fun placeOrder(user: String?, body: Map<*, *>): Map<String, Any?> {
        val product = shopProduct(body.string("productId"))
        val quantity = (body["quantity"] as? Number)?.toInt() ?: 1
        val customer = requireCustomer(body.nested("customer"))
        val country = (customer["country"] as? String).orEmpty()
        val shipping = seed.shippingMethods.firstOrNull { it.id == body["shippingMethodId"] }
            ?: throw ApiError(400, "SH005", "Unknown shipping method ${body["shippingMethodId"]}")
        if (country !in shipping.countries) throw ApiError(400, "SH006", "${shipping.name} does not reach $country")
        val items = itemsTotal(body)
        val discount = (body["promoCode"] as? String)?.takeIf { it.isNotBlank() }?.let { discount(promoCode(it, items), items) } ?: 0.0
        val id = UUID.randomUUID().toString()
        val json = mapOf(
            "id" to id,
            "number" to "SH-%05d".format(orders.size + 1),
            "date" to LocalDate.now().toString(),
            "productId" to product.id,
            "productName" to box(product.id).name,
            "images" to box(product.id).images,
            "quantity" to quantity,
            "shippingMethod" to shipping.name,
            "customer" to customer,
            "promoCode" to body["promoCode"],
            "itemsTotal" to price(items),
            "shippingPrice" to price(shipping.price),
            "discount" to price(discount),
            "total" to price(round(items + shipping.price - discount))
        )
        val order = Order(id, user, json).also { orders[id] = it }
        user?.let { customers[it] = customer }
        return order.json()
    }

    fun order(user: String?, id: String): Map<String, Any?> = order(id, user).json()

    /** Records the payment service's reference for an order; an order is paid once. */
    fun payOrder(user: String?, id: String, body: Map<*, *>): Map<String, Any?> {
        val order = order(id, user)
        if (order.paymentReference != null) throw ApiError(409, "SH009", "Order $id is already paid")
        order.paymentReference = body.string("reference").takeIf { it.isNotBlank() } ?: throw ApiError(400, "SH010", "No payment reference")
        return mapOf("orderId" to id, "status" to order.json()["status"])
    }

    private fun order(id: String, user: String?) =
        orders[id]?.takeIf { it.owner == null || it.owner == user } ?: throw ApiError(404, "SH007", "Unknown order $id")

    private fun itemsTotal(body: Map<*, *>): Double {
        val product = shopProduct(body.string("productId"))
        val quantity = (body["quantity"] as? Number)?.toInt() ?: 1
        if (quantity < 1) throw ApiError(400, "SH002", "The quantity must be at least 1")
        return round(product.price * quantity)
    }

    private fun promoCode(code: String, itemsTotal: Double): ShopSeedPromoCode {
        val promo = seed.promoCodes.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }
        if (promo == null || itemsTotal < promo.minimumTotal) throw ApiError(400, "SH004", "Invalid promo code $code")
        return promo
    }

    private fun discount(promo: ShopSeedPromoCode, itemsTotal: Double): Double =
        round(promo.percent?.let { itemsTotal * it / 100 } ?: minOf(promo.amount ?: 0.0, itemsTotal))

    private fun requireCustomer(customer: Map<*, *>): Map<*, *> {
        val missing = listOf("email", "firstName", "lastName", "fullAddress", "city", "postalCode", "country")
            .filter { (customer[it] as? String).isNullOrBlank() }
        if (missing.isNotEmpty()) throw ApiError(400, "SH008", "Missing customer details: ${missing.joinToString()}")
        return customer
    }

    private fun round(amount: Double) = (amount * 100).roundToLong() / 100.0
}
