/*
 * Each test gets its own backend replacement, whose port the system picks, and builds the base URL
 * from the port that start returns. Rx's Android main-thread scheduler is replaced by a
 * trampoline, so work the client schedules there runs at once on the test thread. Authentication
 * lives in the process-wide ApiClient.defaultHeaders, which useToken sets or clears. assertError
 * runs a call to completion and checks both the HTTP status and the error code in the response.
 */
package com.norvino.smartboxbeneficiary.api

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryCreateAccount
import com.norvino.smartboxbeneficiary.api.model.Customer
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.api.model.PartnerRedeem
import com.norvino.smartboxbeneficiary.api.model.PushSubscription
import com.norvino.smartboxbeneficiary.api.model.PushUnsubscription
import com.norvino.smartboxbeneficiary.api.model.VoucherAuthenticate
import com.norvino.smartboxbeneficiary.api.model.VoucherBookable
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsAuthentication
import com.norvino.smartboxbeneficiary.api.model.VoucherRedeem
import com.norvino.smartboxbeneficiary.api.model.VoucherRegister
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import stubs.backend.BackendServer
import java.io.File

/**
 * Makes the app's calls through the API classes against the backend replacement, started in
 * process on a free port with the seed data of stubs/data/backend.json. Robolectric only provides
 * what the client's interceptors read (Build, SystemClock, Log); the app itself is not started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackendReplacementTest {

    /**
     * Created afresh for every test, so data written by one test, such as bookings or favourites,
     * starts from the seed file again.
     */
    private lateinit var server: BackendServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // The init handler covers the scheduler's first creation and the second handler covers
        // each later lookup; both are set so every path gets the trampoline.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Port 0 lets the system pick a free port, so this test never clashes with the fixed port
        // that AppDriver uses.
        server = BackendServer(0, File("stubs/data/backend.json"))
        base = "http://127.0.0.1:${server.start()}/"
        // The headers are static, so an Authorization header left over from another test class
        // would otherwise reach this test's calls.
        useToken(null)
    }

    @After
    fun stopServer() {
        server.stop()
        // Clears the header again, including one that a test added directly rather than through
        // useToken.
        useToken(null)
    }

    @Test
    fun accountsAreCreatedAndAuthenticated() {
        val api = BeneficiaryApi(base)
        val token = api.createBeneficiaryAccountAsync(BeneficiaryCreateAccount("new@example.com", "Secret12", "SBXFR", "FR", false, "fr")).blockingGet()
        assertTrue(token.token.isNotEmpty())
        assertError(409, "AC001") { api.createBeneficiaryAccountAsync(BeneficiaryCreateAccount("new@example.com", "Other123", "SBXFR", "FR", true)) }
        assertError(401, "LP001") { api.authenticateBeneficiaryAsync(BeneficiaryAuthenticate("new@example.com", "wrong", "SBXFR", "FR")) }
        assertTrue(api.authenticateBeneficiary(BeneficiaryAuthenticate("new@example.com", "Secret12", "SBXFR", "FR")).token != token.token)
    }

    @Test
    fun unknownTokenIsRefused() {
        // Added directly, without useToken; stopServer removes it afterwards.
        ApiClient.defaultHeaders += "Authorization" to "Bearer not-a-token"
        assertError(401, "AC002") { VoucherApi(base).getRegisteredVouchersAsync("fr", 0, 10) }
    }

    @Test
    fun vouchersAreAuthenticatedAndRegistered() {
        val api = VoucherApi(base)
        // Retail calls: no token
        assertEquals("1001", api.getProductFromVoucherAsync("100000001", "SBXFR", "FR", "fr").blockingGet().id)
        // Without a code the voucher answers GENERATE, a wrong code is refused with 400 VR001, and
        // the right code gives ACTIVATE.
        assertEquals(VoucherDetailsAuthentication.Status.GENERATE, api.authenticateVoucherAsync(VoucherAuthenticate("100000001", "SBXFR", "FR"), "fr").blockingGet().status)
        assertError(400, "VR001") { api.authenticateVoucherAsync(VoucherAuthenticate("100000001", "SBXFR", "FR", "999"), "fr") }
        assertEquals(VoucherDetailsAuthentication.Status.ACTIVATE, api.authenticateVoucherAsync(VoucherAuthenticate("100000001", "SBXFR", "FR", "123"), "fr").blockingGet().status)
        // This voucher is refused with VR003 here and again when it is registered below.
        assertError(400, "VR003") { api.authenticateVoucherAsync(VoucherAuthenticate("100000005", "SBXFR", "FR", "654"), "fr") }
        // Registration needs a token; without one the server answers 401 AC002, the same as for an
        // unknown token.
        assertError(401, "AC002") { api.registerVoucherAsync(VoucherRegister("100000001", "123")) }

        login()
        api.registerVoucherAsync(VoucherRegister("100000001", "123")).blockingAwait()
        // This voucher already belongs to the account, as the registered list below shows, so
        // registering it again gives 409 VR002.
        assertError(409, "VR002") { api.registerVoucherAsync(VoucherRegister("100000004", "321")) }
        assertError(400, "VR003") { api.registerVoucherAsync(VoucherRegister("100000005", "654")) }
        // A page of 2 at offset 0: totalCount still reports all 3 registered vouchers, while the
        // third one is left off the page.
        val registered = api.getRegisteredVouchersAsync("fr", 0, 2).blockingGet()
        assertEquals(3, registered.paging.totalCount)
        assertEquals(listOf("100000001", "100000004"), registered.data.map { it.id })
    }

    @Test
    fun activitiesAreListedFilteredAndDetailed() {
        val api = ProductApi(base)
        // Sorting by rating with a page of 2 out of 3 activities puts 5003 before 5001, so 5002
        // falls to the next page.
        val all = api.getActivitiesByProductAsync("1001", "fr", 0, 2, null, null, "SBXFR", "FR", null, null, "rating", "100000006").blockingGet()
        assertEquals(3, all.paging.totalCount)
        assertEquals(listOf("5003", "5001"), all.data.map { it.id })
        assertEquals(listOf("5002"), api.getActivitiesByProductAsync("1001", "fr", 0, 10, "vineyard", null, "SBXFR", "FR", null, null, "selection", null).blockingGet().data.map { it.id })
        // The radius of 20 around the given point keeps only activity 5001.
        assertEquals(listOf("5001"), api.getActivitiesLocationsByProductAsync("1001", 0, 10, null, null, "SBXFR", "FR", "20", "46.46,6.84", null).blockingGet().data.map { it.activity?.id })
        assertEquals(3, api.getDetailedActivitiesLocationsByProductAsync("1001", 0, 10, null, null, "SBXFR", "FR", null, null, null).blockingGet().data.size)
        assertEquals("Montreux", api.getActivitiesDetailsAsync("1001", "5001", "SBXFR", "FR", "fr", "100000006").blockingGet().partner.city)
        // A minimum rating of 8, sorted from highest to lowest, leaves the reviews rated 10 and 9
        // in that order.
        val reviews = api.getActivityReviewsAsync("1001", "5001", minRating = 8, sort = "rating_desc", offset = 0, pageSize = 10).blockingGet()
        assertEquals(listOf(10, 9), reviews.data.map { it.rating.toInt() })
        assertEquals("Overall", api.getActivityRatingsAsync("1001", "5001", lang = "fr", offset = 0).blockingGet().data.first().label)
        assertEquals("Lakeside Inn", api.getExperienceDetailsAsync("1001", "7001", "fr", "SBXFR", "FR").blockingGet().name)
    }

    @Test
    fun bookingIsStoredAndRedeemRefusedAfterwards() {
        login()
        val vouchers = VoucherApi(base)
        // The window runs from tomorrow over 14 days, both ends included, and must hold at least
        // one available and one unavailable day.
        val start = LocalDate.now().plusDays(1)
        val availability = ProductApi(base).getBookingAvailabilityAsync("1001", "7001", start, start.plusDays(13)).blockingGet()
        val date = availability.availabilities.first { it.status == "available" }.date
        assertTrue(availability.availabilities.any { it.status == "unavailable" })
        val booking = VoucherBookable(ExperienceRedeem("7001"), PartnerRedeem("301"), date, "100000006", 1, true,
            Customer("Ann", "Demo", "demo@example.com", "+41790000000"))
        // After the booking is stored, its status reads complete, the voucher carries the date at
        // the start of that day, and the one-day window for that date becomes unavailable.
        vouchers.performBookingAsync(booking).blockingAwait()
        assertEquals("complete", vouchers.getBookingDetailsAsync("100000006", "301", "7001").blockingGet().status)
        assertEquals(date.atStartOfDay(), vouchers.getRegisteredVouchersAsync("fr", 0, 10).blockingGet().data.first { it.id == "100000006" }.booking?.date)
        assertEquals("unavailable", ProductApi(base).getBookingAvailabilityAsync("1001", "7001", date, date).blockingGet().availabilities.single().status)
        // A booked voucher cannot be redeemed (409 VR005), while an unbooked one, 100000004,
        // redeems even with an empty partner id and is then marked as redeemed.
        assertError(409, "VR005") { vouchers.redeemVoucherAsync(VoucherRedeem("100000006", LocalDateTime.now(), PartnerRedeem("301"), ExperienceRedeem("0"))) }
        vouchers.redeemVoucherAsync(VoucherRedeem("100000004", LocalDateTime.now(), PartnerRedeem(""), ExperienceRedeem("0"))).blockingAwait()
        assertTrue(vouchers.getRegisteredVouchersAsync("fr", 0, 10).blockingGet().data.first { it.id == "100000004" }.isRedeemed)
    }

    @Test
    fun favouritesAreStoredAndListed() {
        login()
        val api = ProductApi(base)
        // The favourite is added, read back through both the id and the detailed lists, deleted,
        // and the list is then empty.
        api.sendActivityFavoritesByProductAsync("1001", FavoriteActivity("5002", "Fr", "Norvino", "FR")).blockingAwait()
        assertEquals(listOf("5002"), api.getActivitiesFavoritesByProductAsync("1001").blockingGet().data.map { it.id })
        assertEquals("Vineyard Lodge", api.getDetailedActivitiesFavoritesByProductAsync("1001").blockingGet().data.single().name)
        api.deleteActivitiesFavoritesByProductAsync("1001", "5002").blockingAwait()
        assertEquals(0, api.getActivitiesFavoritesByProductAsync("1001").blockingGet().data.size)
    }

    @Test
    fun pushSubscriptionIsCreatedAndRemoved() {
        login()
        val api = PushApi(base)
        // The returned id is what the unsubscription needs; the test only checks that it is
        // non-empty and that removal completes.
        val id = api.sendPushSubscriptionAsync(PushSubscription("12bf0255-d1b3-4f49-8df0-32efa9cc5954", "device-token")).blockingGet().id
        assertTrue(id.isNotEmpty())
        api.sendPushUnsubscriptionAsync(PushUnsubscription(id)).blockingAwait()
    }

    /**
     * Logs in with the seed account and installs its token for every call that follows.
     */
    private fun login() {
        useToken(BeneficiaryApi(base).authenticateBeneficiary(BeneficiaryAuthenticate("demo@example.com", "Demo1234", "SBXFR", "FR")).token)
    }

    /**
     * Rebuilds the map, so only the Authorization entry is replaced or removed and the other
     * default headers stay as they are.
     */
    private fun useToken(token: String?) {
        ApiClient.defaultHeaders = if (token == null) ApiClient.defaultHeaders - "Authorization"
        else ApiClient.defaultHeaders + ("Authorization" to "Bearer $token")
    }

    /**
     * The call only builds the request; blocking on the Single or Completable sends it. The check
     * expects the exception message to contain the response's JSON code field.
     */
    private fun assertError(status: Int, code: String, call: () -> Any) {
        val error = try {
            when (val source = call()) {
                is Single<*> -> source.blockingGet()
                is Completable -> source.blockingAwait()
            }
            // Reached only when the call succeeds; any exception other than ClientException
            // escapes and fails the test as it stands.
            null
        } catch (e: ClientException) {
            e
        }
        // A call that succeeded leaves the error null, so the test fails here with the expected
        // status.
        assertEquals(status, error?.statusCode)
        assertTrue(error?.message.orEmpty(), error?.message.orEmpty().contains("\"code\":\"$code\""))
    }
}
