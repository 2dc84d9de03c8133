/*
 * Robolectric tests of the homepage's list of boxes, its side menu, the options and the pass of a
 * box, an upcoming booking and the cinema and dog boxes. The file also holds top-level helpers for
 * these tests: openHomepage logs in and waits for a box, clickRow and clickInRow find a list row
 * by walking up from the shown TextView with the exact text to the direct child of a RecyclerView,
 * and backendCall logs in as the demo account and sends an OkHttp request to the local backend on
 * AppDriver.PORT. Setup done with backendCall, such as registering a voucher or booking, comes
 * before openHomepage so that the app's first load sees it. The pull-to-refresh test is the
 * exception: it registers after the homepage shows, so only the refresh can list the new box.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.CinemaBoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.DogBoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.upcoming.activities.UpcomingExperienceDetailActivity
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities.VoucherInputOnboardingActivity
import com.norvino.smartboxbeneficiary.views.webview.activities.WebviewActivity
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/**
 * J19-J25: the homepage listing the boxes, its side menu, the options and pass of a box, an upcoming booking and
 * the special (cinema, dog) boxes. The exchange of a box (J23) is driven in WebviewTest.
 */
@RunWith(RobolectricTestRunner::class)
class HomeBoxesTest {

    /**
     * Each test gets a fresh driver that prints every value it receives.
     */
    @get:Rule
    val driver = AppDriver { println(it) }

    @Test
    fun `pulling the homepage down lists a box registered meanwhile`() {
        driver.openHomepage()
        // The voucher is registered after the homepage shows, so its box can only appear through
        // the refresh.
        backendCall("POST", "voucher/register", """{"id":"100000007","confirmationCode":"258"}""")

        // The refresh is started by calling the layout's listener, not by a swipe gesture.
        pullToRefresh(driver.view(R.id.homepage_pull_to_refresh))
        assertTrue(driver.texts().toString(), driver.runUntil(20) { "Cinema Evenings" in driver.texts() })
    }

    @Test
    fun `the side menu opens the box registration`() {
        driver.openHomepage()
        // performIdentifierAction runs the menu item's action as if it had been chosen in the
        // drawer.
        driver.view<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_register_box, 0)

        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is VoucherInputOnboardingActivity })
    }

    @Test
    fun `logging out from the side menu asks first and then leaves for the welcome screen`() {
        driver.openHomepage()
        driver.view<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_logout, 0)
        driver.idle(1)
        // The cast fails if the latest dialog is not an appcompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).toString(), "Do you want to log out?" in texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Only the screen the app starts is checked: the welcome screen is not opened
        val next = (1..100).firstNotNullOfOrNull {
            // Each of up to 100 rounds idles the driver, sleeps 100 ms and peeks at the next
            // started activity without taking it; the first non-null intent ends the loop, and
            // after 100 empty rounds next stays null and the assertion below fails.
            driver.idle(0)
            Thread.sleep(100)
            shadowOf(driver.current).peekNextStartedActivity()
        }
        assertEquals(WelcomeActivity::class.java.name, next?.component?.className)
        // Logging out must clear the token both in the app's store and in the stored credentials.
        assertEquals(null, mainStore.state.authentication.token)
        assertEquals(null, AuthenticationInfo.retrieveUserCredentials().token)
    }

    @Test
    fun `the more-options of a box card list its options and find its experiences`() {
        driver.openHomepage()
        driver.clickInRow("Adventure Days", R.id.rv_box_active_more_image)

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is BoxOptionsActivity && driver.texts().containsAll(listOf("Adventure Days", "View my pass", "Find experiences", "My favourites", "Exchange my box"))
        })
        driver.click(R.id.box_options_find_experiences_layout)
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is BoxDetailsActivity && "Canyoning in the Gorges" in driver.texts() })
    }

    @Test
    fun `the options of a cinema box offer only its pass`() {
        // The cinema box's voucher is registered before the homepage opens, and openHomepage waits
        // until that box is listed.
        backendCall("POST", "voucher/register", """{"id":"100000007","confirmationCode":"258"}""")
        driver.openHomepage("Cinema Evenings")
        driver.clickInRow("Cinema Evenings", R.id.rv_box_active_more_image)

        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is BoxOptionsActivity && "View my pass" in driver.texts() })
        // The filter keeps only the four option labels, so the cinema box must show the pass and
        // none of the other three.
        assertEquals(listOf("View my pass"), driver.texts().filter { it in listOf("View my pass", "Find experiences", "My favourites", "Exchange my box") })
    }

    @Test
    fun `the pass of a box shows its voucher and, flipped, its confirmation code`() {
        driver.openHomepage()
        driver.clickInRow("Weekend Getaways", R.id.rv_box_active_more_image)
        assertTrue(driver.runUntil(20) { it is BoxOptionsActivity && "Weekend Getaways" in driver.texts() })
        driver.click(R.id.box_options_view_pass_layout)

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is BoxPassActivity && driver.texts().containsAll(listOf("Weekend Getaways", "Active", "100000006"))
        })
        // The back of the pass stays hidden until the flip button is pressed.
        assertEquals(View.GONE, driver.view<View>(R.id.box_pass_back_include).visibility)
        driver.click(R.id.box_pass_flip_button)
        assertEquals(View.VISIBLE, driver.view<View>(R.id.box_pass_back_include).visibility)
        // The back shows the voucher's confirmation code.
        assertEquals("147", driver.view<TextView>(R.id.box_pass_back_confirmation_number).text.toString())
    }

    @Test
    fun `a booked box shows as upcoming and opens its booking, which can still be cancelled`() {
        // A booking 10 days ahead is far enough away that it can still be cancelled.
        book("100000006", "7003", "303", LocalDate.now().plusDays(10))
        driver.openHomepage("Old Town Hotel")
        driver.clickRow("Old Town Hotel")

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is UpcomingExperienceDetailActivity &&
                driver.texts().containsAll(listOf("Old Town Hotel", "Old Town Hotel, 8 Rue du Marché, Strasbourg, 67000, Alsace", "Cancel the reservation"))
        })
    }

    @Test
    fun `a booking that starts within the cancellation delay can no longer be cancelled`() {
        // A booking for tomorrow falls within the cancellation delay, so the cancel action must
        // not show.
        book("100000006", "7003", "303", LocalDate.now().plusDays(1))
        driver.openHomepage("Old Town Hotel")
        driver.clickRow("Old Town Hotel")

        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is UpcomingExperienceDetailActivity && "Old Town Hotel" in driver.texts() })
        // The extra idle lets the screen finish its update before the negative check, which would
        // otherwise pass just because nothing had loaded yet.
        driver.idle(1)
        assertTrue(driver.texts().toString(), "Cancel the reservation" !in driver.texts())
    }

    @Test
    fun `a cinema box offers the bookings page`() {
        backendCall("POST", "voucher/register", """{"id":"100000007","confirmationCode":"258"}""")
        driver.openHomepage("Cinema Evenings")
        driver.clickRow("Cinema Evenings")

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is CinemaBoxDetailsActivity && "This box is used with a special voucher." in driver.texts()
        })
        val page = openedWebPage(R.id.box_details_search)
        // The cinema box's page is the account's boxes page on the web site.
        assertTrue(page, page.startsWith("https://web.norvino.example/") && page.endsWith("/account/boxes"))
    }

    @Test
    fun `a dog box offers its booking page`() {
        backendCall("POST", "voucher/register", """{"id":"100000008","confirmationCode":"369"}""")
        driver.openHomepage("Dog-Friendly Escapes")
        driver.clickRow("Dog-Friendly Escapes")

        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is DogBoxDetailsActivity })
        val page = openedWebPage(R.id.box_details_search)
        // The dog box's page is served by the local backend for voucher 100000008 and carries a
        // query string.
        assertTrue(page, page.startsWith("http://127.0.0.1:${AppDriver.PORT}/web/booking/100000008?"))
    }

    /** Clicks [id], which opens the web view, and returns the page the web view is opened on. */
    private fun openedWebPage(id: Int): String {
        // The web view's loading indicator loops for ever: frames run only while the test lets time pass
        ShadowChoreographer.setPaused(true)
        // The click happens while frames are paused, and the test then waits for the web view
        // screen to open.
        driver.click(id)
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is WebviewActivity })
        // The page is read from the WebviewConfig the screen was started with, stored under this
        // extra key.
        return driver.current.intent.getParcelableExtra<WebviewConfig>("OpenWebViewActivityCommand.CONFIG_NAME_EXTRA")!!.loadUrl
    }

    /** Calls the listener the screen gave the layout, as a swipe down does. */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        // The private field "mListener" is read by reflection, so a change of that name inside
        // SwipeRefreshLayout breaks this helper.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The driver idles so the refresh the listener started has run before the test polls.
        driver.idle(1)
    }

    private fun book(voucher: String, experience: String, partner: String, date: LocalDate) {
        // The booking is posted with instant booking set, and the date goes into the JSON as the
        // ISO text of LocalDate, for example 2024-05-17.
        backendCall("POST", "voucher/book", """{"id":"$voucher","experience":{"id":"$experience"},"partner":{"id":"$partner"},
            "date":"$date","minimumBookingDuration":1,"instantBooking":true,
            "customer":{"firstName":"Ann","lastName":"Demo","email":"demo@example.com","phoneNumber":"+33100000000"}}""")
    }
}

/** Logs the demo account in and waits for the homepage to show [shown]. */
internal fun AppDriver.openHomepage(shown: String = "Adventure Days") {
    // logIn returns the driver, so launch starts the app already logged in, and the assertion
    // waits until a box named [shown] is on the homepage.
    logIn().launch()
    assertTrue(texts().toString(), runUntil(30) { it is HomepageActivity && shown in texts() })
}

/** Clicks the list row that shows [text]. */
internal fun AppDriver.clickRow(text: String) {
    // The driver idles after the click so the click's effects run before the caller goes on.
    row(text).performClick()
    idle(1)
}

/** Clicks the view [id] inside the list row that shows [text]. */
internal fun AppDriver.clickInRow(text: String, id: Int) {
    // The row is found first, and the view [id] is looked up inside it only, so a list with
    // several rows clicks the one that shows [text].
    row(text).findViewById<View>(id).performClick()
    idle(1)
}

/**
 * Returns the direct child of the RecyclerView that holds the shown text; if the text is not
 * found, error reports the screen's texts.
 */
private fun AppDriver.row(text: String): View {
    var view: View = find(current.window.decorView, text) ?: error("No \"$text\" in ${texts()}")
    // If no RecyclerView lies above the text, the walk reaches a parent that is not a View and the
    // cast throws.
    while (view.parent !is RecyclerView) view = view.parent as View
    return view
}

/**
 * Collects the texts of shown TextViews depth first; a ViewGroup is only searched through, and its
 * own text, if any, is not taken.
 */
private fun texts(view: View): List<String> = when {
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.isShown -> listOf(view.text.toString())
    else -> emptyList()
}

/**
 * Returns the first shown TextView in depth-first order whose whole text equals [text], and skips
 * hidden subtrees entirely.
 */
private fun find(view: View, text: String): View? = when {
    !view.isShown -> null
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Calls the backend replacement directly as the demo account, to set up what a test needs. */
internal fun backendCall(method: String, path: String, body: String? = null): String {
    // The backend runs locally on the port the driver uses.
    val base = "http://127.0.0.1:${AppDriver.PORT}/"
    // Each call logs in again as the demo account and uses the token it gets, so it does not
    // depend on the app's session.
    val token = BeneficiaryApi(base).authenticateBeneficiary(BeneficiaryAuthenticate("demo@example.com", "Demo1234", "SBXFR", "fr")).token
    val request = Request.Builder().url(base + path).header("Authorization", "Bearer $token")
        .method(method, body?.let { RequestBody.create(MediaType.get("application/json"), it) }).build()
    // use closes the response; a failed call fails the test with the method, path, status code and
    // body.
    OkHttpClient().newCall(request).execute().use { response ->
        val text = response.body()?.string().orEmpty()
        assertTrue("$method /$path -> ${response.code()} $text", response.isSuccessful)
        // The raw body text is returned, so callers compare it as a string, as with NO_FAVOURITES.
        return text
    }
}
