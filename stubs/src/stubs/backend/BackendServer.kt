// Stand-in for the app's backend (local replacement server): an HTTP server on this machine
// that answers every call of the app's BeneficiaryApi, VoucherApi, ProductApi and PushApi from
// the in-memory Backend, seeded from a data file (stubs/data/backend.json).
//   java -cp <build class path> stubs.backend.BackendServer <port> <data file>
// Tests start it in process with BackendServer(0, file).start(), which returns the port.
package stubs.backend

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer(private val port: Int, dataFile: File) {

    private class Call(
        val path: List<String>,
        val query: Map<String, String>,
        val body: Map<*, *>,
        val user: String?,
        val host: String
    ) {
        fun int(name: String, default: Int): Int = query[name]?.toInt() ?: default
        fun date(name: String): LocalDate? = query[name]?.takeIf { it.isNotEmpty() }?.let(LocalDate::parse)
        fun filter() = Backend.Filter(query["q"], date("date"), query["coordinates"], query["radius"], query["sort"])
        fun user(): String = user ?: throw ApiError(401, "AC002", "Authentication required")
    }

    /**
     * [pattern] matches the path without its leading slash; its groups are handed to the handler
     * in Call.path. A null answer is sent as 204 No Content.
     */
    private class Route(val method: String, pattern: String, val handle: (Call) -> Any?) {
        val regex = Regex(pattern)
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val json = moshi.adapter(Any::class.java)
    private val seed = moshi.adapter(Seed::class.java).fromJson(dataFile.readText())!!
    private val backend = Backend(seed)
    private val shop = ShopBackend(moshi.adapter(ShopSeed::class.java).fromJson(File(dataFile.parentFile, "shop.json").readText())!!, seed.products)
    private val bookingSearch = BookingSearchBackend(seed, backend)
    private val platform = PlatformBackend()
    private val upsell = UpsellBackend(backend, seed)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val routes = listOf(
        Route("POST", "beneficiary") { backend.createBeneficiary(it.body) },
        Route("POST", "beneficiary/authenticate") { backend.authenticateBeneficiary(it.body) },
        Route("GET", "voucher/registered") {
            backend.registeredVouchers(it.user(), it.host, it.int("offset", 0), it.int("limit", 0))
        },
        Route("POST", "voucher/authenticate") { backend.authenticateVoucher(it.body) },
        Route("POST", "voucher/register") { backend.registerVoucher(it.user(), it.body) },
        Route("POST", "voucher/book") { backend.book(it.user(), it.body) },
        Route("POST", "voucher/redeem") { backend.redeem(it.user(), it.body) },
        Route("GET", "voucher/([^/]+)/product") { backend.voucherProduct(it.path[0]) },
        Route("GET", "voucher/([^/]+)/booking") {
            backend.bookingDetails(it.user(), it.path[0], it.query["partnerId"], it.query["experienceId"])
        },
        Route("GET", "product/([^/]+)/activities") {
            backend.activities(it.path[0], it.filter(), it.int("offset", 0), it.int("limit", 0))
        },
        Route("GET", "product/([^/]+)/activities/locations") {
            backend.activityLocations(it.path[0], it.filter(), it.int("offset", 0), it.int("limit", 0))
        },
        Route("GET", "product/([^/]+)/activities/locations/detailed") {
            backend.detailedActivityLocations(it.path[0], it.filter(), it.int("offset", 0), it.int("limit", 0))
        },
        Route("GET", "product/([^/]+)/activities/favorites") { backend.favourites(it.user(), it.path[0]) },
        Route("GET", "product/([^/]+)/activities/favorites/detailed") { backend.detailedFavourites(it.user(), it.path[0]) },
        Route("POST", "product/([^/]+)/activities/favorites") { backend.addFavourite(it.user(), it.path[0], it.body) },
        Route("DELETE", "product/([^/]+)/activities/favorites/([^/]+)") {
            backend.deleteFavourite(it.user(), it.path[0], it.path[1])
        },
        Route("GET", "product/([^/]+)/activities/([^/]+)") { backend.activityDetails(it.path[0], it.path[1]) },
        Route("GET", "product/([^/]+)/activities/([^/]+)/reviews") {
            backend.reviews(it.path[0], it.path[1], it.int("minRating", 0), it.query["sort"], it.int("offset", 0), it.int("limit", 0))
        },
        Route("GET", "product/([^/]+)/activities/([^/]+)/ratings") {
            backend.ratings(it.path[0], it.path[1], it.int("offset", 0))
        },
        Route("GET", "product/([^/]+)/experiences/([^/]+)") { backend.experienceDetails(it.path[0], it.path[1]) },
        Route("GET", "product/([^/]+)/experiences/([^/]+)/availability") {
            val startDate = it.date("startDate") ?: LocalDate.now().plusDays(1)
            backend.bookingAvailability(it.path[0], it.path[1], startDate, it.date("endDate") ?: startDate.plusMonths(3))
        },
        Route("POST", "push/subscription") { backend.subscribe(it.user(), it.body) },
        Route("POST", "push/unsubscription") { backend.unsubscribe(it.body) },
        // The buyer shop (ShopBackend); filters go as f.<key>=<value>,<value>
        Route("GET", "shop/home") { shop.home() },
        Route("GET", "shop/ribbon") { shop.ribbon() },
        Route("GET", "shop/filters") { shop.filters() },
        Route("GET", "shop/products") { call ->
            val filters = call.query.filterKeys { it.startsWith("f.") }
                .map { (key, values) -> key.removePrefix("f.") to values.split(',').filter { it.isNotEmpty() } }.toMap()
            shop.products(filters, call.query["sort"], call.int("page", 0), call.int("size", 0))
        },
        Route("GET", "shop/products/([^/]+)") { shop.product(it.path[0]) },
        Route("GET", "shop/products/([^/]+)/experiences") { shop.experiences(it.path[0], it.int("page", 0), it.int("size", 0)) },
        Route("GET", "shop/checkout/config") { shop.checkoutConfig() },
        Route("GET", "shop/shipping") { shop.shippingMethods(it.query["productId"].orEmpty(), it.query["country"]) },
        Route("GET", "shop/customer") { shop.customer(it.user()) },
        Route("POST", "shop/customer") { shop.saveCustomer(it.user(), it.body) },
        Route("GET", "shop/carts/([^/]+)") { shop.cart(it.path[0]) },
        Route("POST", "shop/carts/([^/]+)/items") { shop.addCartItem(it.path[0], it.body) },
        Route("POST", "shop/promo-codes") { shop.applyPromoCode(it.body) },
        Route("POST", "shop/orders") { shop.placeOrder(it.user, it.body) },
        Route("GET", "shop/orders/([^/]+)") { shop.order(it.user, it.path[0]) },
        Route("POST", "shop/orders/([^/]+)/payments") { shop.payOrder(it.user, it.path[0], it.body) },
        Route("POST", "shop/carts/([^/]+)/locale") { shop.setCartLocale(it.path[0], it.body) },
        // Booking search (new-gen): searches, their pages and facets, BI events; upcoming experience; CMS
        Route("POST", "friday/searches") { bookingSearch.createSearch(it.body) },
        Route("GET", "friday/searches/([^/]+)/activities") {
            bookingSearch.activities(it.path[0], it.query["flavor"], it.int("page", 1), it.int("pageSize", 0))
        },
        Route("POST", "friday/searches/([^/]+)/clicks") { bookingSearch.click(it.path[0], it.body) },
        Route("POST", "friday/searches/([^/]+)/highlights") { bookingSearch.highlight(it.path[0], it.body) },
        Route("GET", "voucher/([^/]+)/upcoming") { bookingSearch.upcomingExperience(it.user(), it.host, it.path[0]) },
        Route("GET", "cms/tripadvisor-images") { bookingSearch.tripAdvisorImages() },
        // platform: the new version's shared services
        Route("GET", "attestation/nonce") { platform.nonce() },
        // Upsell (Plus) booking: the nights offer of an activity, and the orders of the newer voucher API
        Route("GET", "v2/product/([^/]+)/activities/([^/]+)/nights") {
            upsell.nights(it.path[0], it.path[1], it.date("startDate")!!, it.date("endDate")!!)
        },
        Route("POST", "v2/voucher/book") { upsell.bookFree(it.user(), it.body) },
        Route("POST", "v2/voucher/book/bedbanks") { upsell.bookBedbanks(it.user(), it.query["productCode"], it.body) },
        Route("POST", "v2/voucher/book/(upsell|plus)") { upsell.bookPaid(it.user(), it.host, it.body) },
        Route("GET", "v2/voucher/([^/]+)/booking") { upsell.bookingDetails(it.user(), it.path[0], it.query["activityId"]) },
        // Settings / configs / account deletion
        Route("DELETE", "account") { backend.deleteAccount(it.user()) }
    )

    /**
     * Starts listening on the loopback address and returns the port (a free one when 0 was given).
     */
    fun start(): Int {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        executor = Executors.newCachedThreadPool().also { httpServer.executor = it }
        httpServer.start()
        server = httpServer
        return httpServer.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trim('/')
        val (status, body) = try {
            answer(exchange, method, path)
        } catch (e: ApiError) {
            e.status to json.toJson(mapOf("code" to e.code, "message" to e.message))
        } catch (e: Exception) {
            // Unreadable input (bad JSON, dates or numbers) is the client's fault
            val badInput = e is DateTimeParseException || e is NumberFormatException || e is JsonDataException ||
                e is IOException || e is ClassCastException
            if (badInput) 400 to json.toJson(mapOf("code" to "BR000", "message" to "Bad request: ${e.message}"))
            else 500 to json.toJson(mapOf("code" to "UN001", "message" to "Server failure: $e"))
        }
        println("$method /$path -> $status")
        if (body == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", if (path.startsWith("web/")) "text/html; charset=utf-8" else "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    private fun answer(exchange: HttpExchange, method: String, path: String): Pair<Int, String?> {
        // The pages behind the vouchers' bookingUrl and exchangeUrl, opened in the app's web view
        Regex("web/(booking|exchange)/([^/]+)(/.*)?").matchEntire(path)?.let {
            return 200 to "<html><body><h1>${it.groupValues[1]}</h1><p>Voucher ${it.groupValues[2]}</p></body></html>"
        }
        Regex("web/payment/([^/]+)").matchEntire(path)?.let { return 200 to upsell.paymentPage(it.groupValues[1]) }
        val matches = routes.mapNotNull { route -> route.regex.matchEntire(path)?.let { route to it } }
        if (matches.isEmpty()) throw ApiError(404, "NF001", "No such resource /$path")
        val (route, match) = matches.firstOrNull { it.first.method == method }
            ?: throw ApiError(405, "MN001", "Method $method not allowed on /$path")

        // Login and sign-up ignore any token; elsewhere a token must be one this server issued
        val authorization = exchange.requestHeaders.getFirst("Authorization")?.takeUnless { path.startsWith("beneficiary") }
        val user = authorization?.let {
            backend.userForToken(it.removePrefix("Bearer ").trim()) ?: throw ApiError(401, "AC002", "Unknown or expired token")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) emptyMap<String, Any?>() else json.fromJson(text) as Map<*, *>
        val call = Call(match.groupValues.drop(1), query(exchange.requestURI.rawQuery), body, user,
            exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server?.address?.port}")
        val result = synchronized(backend) { route.handle(call) }
        return if (result is Map<*, *>) 200 to json.toJson(result) else 204 to null
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore('=')
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8089
            val dataFile = File(args.getOrNull(1) ?: "stubs/data/backend.json")
            val actualPort = BackendServer(port, dataFile).start()
            println("Backend replacement listening on http://127.0.0.1:$actualPort/ (data: $dataFile)")
        }
    }
}
