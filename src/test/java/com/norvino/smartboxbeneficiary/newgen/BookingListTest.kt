/*
 * Drives the booking screens that BookingActivity hosts for the box "Adventure Days": the
 * activities' list and map, the type filter, the user details form and the two web pages. openList
 * reaches them through sign-in, the homepage and the box details, then starts BookingActivity by
 * hand. Later steps navigate through its NavController directly. Compose content is read through
 * semantics: views lists the window's views, and nodes collects every node under each
 * ViewRootForTest. texts, clickText and type all search that node list. Map markers are read from
 * the MapView's child views, and the web view is found in the same view list.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.norvino.beneficiary.booking.BookingActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The new version's booking screens of a box (its activities' list, map and filters, the user
 * details form, the web pages), hosted by BookingActivity over the open box "Adventure Days".
 */
@RunWith(RobolectricTestRunner::class)
class BookingListTest {

    @get:Rule
    val driver = AppDriver()

    /**
     * These are the places where markers must appear, compared by exact equality with
     * Marker.position.
     */
    private val canyoning = LatLng(43.844, 6.221)
    private val balloon = LatLng(47.412, 0.982)
    private val climbing = LatLng(48.865, 2.378)
    /**
     * openList waits for these titles before any test goes on.
     */
    private val activities = listOf("Canyoning in the Gorges", "Hot-Air Balloon Flight", "Climbing Kit at Home")

    @Test
    fun `the list of a box shows its activities, and its map their places`() {
        openList()
        // A search anywhere suggests choosing a place
        assertTrue(texts().toString(), "Looking for somewhere?" in texts())

        // "Map" is a label; clickText climbs from it to the clickable node around it.
        clickText("Map")
        assertTrue(driver.runUntil(20) { markers().isNotEmpty() })
        // googleMap needs a MapView on screen, which the wait above ensures.
        val map = googleMap()
        for (place in listOf(canyoning, balloon, climbing)) {
            // Each place in turn is brought into view at zoom 12, and the test waits for a marker
            // at exactly that position.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 12f))
            assertTrue(place.toString(), driver.runUntil(5) { markers().any { it.position == place } })
        }
    }

    @Test
    fun `a type filter narrows the list to the activities of that type`() {
        openList()

        clickText("Filters")
        assertTrue(driver.runUntil(20) { "At home" in texts() && "Outdoor" in texts() })
        // "At home" is chosen among the types before the results are applied.
        clickText("At home")
        clickText("Show results")

        // Only the at-home activity may remain once the filter applies.
        assertTrue(texts().toString(), driver.runUntil(20) { "Climbing Kit at Home" in texts() && "Canyoning in the Gorges" !in texts() })
        assertTrue(texts().toString(), "Hot-Air Balloon Flight" !in texts())
    }

    @Test
    fun `the cancellation page opens its address in the browser, the special activities page in the app`() {
        openList()
        driver.installBrowser()

        navController().navigate(R.id.cancellationWebViewFragment)
        // idle(2) lets the destination run and start the browser.
        driver.idle(2)
        // Opened from the application, as the view model holds no screen
        val browser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The \w+ segment accepts any single word, such as a language, before the page name.
        assertTrue(browser.dataString, browser.dataString!!.matches(Regex("https://web\\.norvino\\.example/\\w+/cancellation-conditions")))

        navController().navigate(R.id.specialActivityWebViewFragment)
        // The page loads until the test says it has: step until its web view is there
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 500 main looper tasks are run one at a time, stopping once the web view appears;
        // webView()!! below fails if none did.
        repeat(500) { if (webView() == null) looper.runOneTask() }
        val webView = webView()!!
        val loaded = shadowOf(webView).lastLoadedUrl
        // The page's end is signalled by calling the client's onPageFinished with the URL last
        // loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded)
        driver.idle(1)
        assertTrue(loaded, loaded.matches(Regex("https://web\\.norvino\\.example/\\w+/special-activities")))
    }

    @Test
    fun `the user details form keeps what is typed, and asks for a required field left empty`() {
        openList()
        navController().navigate(R.id.userDetailsFormFragment)
        assertTrue(driver.runUntil(10) { "Your details" in texts() })

        // type finds the field by a label anywhere under it and replaces the field's text.
        type("First name", "Camille")
        type("Last name", "Martin")
        assertTrue(texts().toString(), texts().containsAll(listOf("Camille", "Martin")))
        assertTrue("This field is required" !in texts())

        // Emptying the first name brings the required-field error while the last name keeps its
        // value.
        type("First name", "")
        assertTrue(texts().toString(), "This field is required" in texts() && "Martin" in texts())

        // Its back arrow goes back to the list, as the system back does
        clickText("navigationIcon")
        // The form is left once the list is the current destination again.
        assertEquals(R.id.experienceNonStayListFragment, navController().currentDestination?.id)
    }

    /** Opens the box "Adventure Days" in the program, then its booking screens, as Android starts them. */
    private fun openList() {
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Adventure Days" in driver.texts() })
        // The driver's own clickText works on the view-based homepage; this class's clickText
        // serves the Compose screens.
        driver.clickText("Adventure Days")
        assertTrue(driver.runUntil(20) { it is BoxDetailsActivity })
        // BookingActivity is started from the box details activity with an explicit intent.
        driver.current.startActivity(Intent(driver.current, BookingActivity::class.java))
        val shown = driver.runUntil(30) { it is BookingActivity && texts().containsAll(activities) }
        assertTrue(texts().toString(), shown)
    }

    /**
     * The booking graph's host fragment, found by its container id, supplies the controller.
     */
    private fun navController(): NavController =
        ((driver.current as BookingActivity).supportFragmentManager.findFragmentById(R.id.booking_nav_host) as NavHostFragment).navController

    /** The texts of the Compose screens in front. */
    private fun texts(): List<String> = nodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** Clicks the nearest node that takes clicks around the node showing [text] (or described by it). */
    private fun clickText(text: String) {
        // This takes the first node in tree order whose text equals the given one or whose content
        // description contains it; if none matches, the test fails and lists the screen's texts.
        var node: SemanticsNode? = nodes().firstOrNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
        }
            ?: error("No \"$text\" in ${texts()}")
        // The matched node may lack OnClick itself, so the search climbs through parents until one
        // has it.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // The !! fails if no ancestor has a click action.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        driver.idle(1)
    }

    /** Types [text] into the text field labelled [label]. */
    private fun type(label: String, text: String) {
        // The field is the first node with a SetText action whose subtree, itself included, holds
        // a text equal to the label; first throws if none does.
        val field = nodes().first { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null &&
                all(node).any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == label } == true }
        }
        // SetText replaces the whole text, so an empty string clears the field.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        driver.idle(1)
    }

    /**
     * The unmerged tree keeps each text in its own node, which texts and clickText rely on.
     */
    private fun nodes(): List<SemanticsNode> =
        views(driver.current.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Lists nodes in pre-order: a node, then each child's subtree in turn.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * A hidden group is listed but not its children, so views inside hidden screens stay out of
     * every search.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup && view.isShown) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun mapView(): MapView? = views(driver.current.window.decorView).filterIsInstance<MapView>().firstOrNull()

    private fun webView(): WebView? = views(driver.current.window.decorView).filterIsInstance<WebView>().firstOrNull()

    /**
     * getMapAsync delivers the map through a callback, which idle(1) lets run; map!! fails if the
     * map has not come.
     */
    private fun googleMap(): GoogleMap {
        var map: GoogleMap? = null
        mapView()!!.getMapAsync { map = it }
        driver.idle(1)
        return map!!
    }

    /** The markers of the map on the screen, which the map stand-in shows as views. */
    private fun markers(): List<Marker> =
        mapView()?.let { map -> (0 until map.childCount).mapNotNull { map.getChildAt(it).tag as? Marker } }.orEmpty()
}
