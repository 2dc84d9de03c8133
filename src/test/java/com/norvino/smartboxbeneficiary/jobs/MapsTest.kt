/*
 * Drives the box map and the activity map screens under Robolectric through the AppDriver rule,
 * checking the pins, the card list tied to them, the centre button and the directions intent.
 * Every test first walks from login through the homepage and the box details with openBox or
 * openBoxMap, then polls with driver.runUntil because the screens fill in asynchronously. The
 * helpers read the map only through the visible view tree: each marker is taken from the tag of a
 * child view of the MapView, and whether it lies inside the map comes from that child's
 * translation and size. The three LatLng fields are the expected places of the box's activities.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.activitymap.activities.ActivityMapActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxmap.activities.BoxMapActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J33 (the activities of a box on a map) and J34 (one partner's place full screen). */
@RunWith(RobolectricTestRunner::class)
class MapsTest {

    /**
     * The rule is exposed through its getter so JUnit can apply it; every helper below reads the
     * current screen through driver.
     */
    @get:Rule
    val driver = AppDriver()

    /**
     * Marker positions are compared to these values by LatLng equality, so they must match the
     * loaded places exactly, not approximately.
     */
    private val canyoning = LatLng(43.844, 6.221)
    private val balloon = LatLng(47.412, 0.982)
    private val climbing = LatLng(48.865, 2.378)

    @Test
    fun `the map of a box shows a pin at the place of each of its activities`() {
        openBoxMap()

        // Comparing sets ignores the order of the pins and any duplicates; markers() is passed as
        // the message so a timeout shows what the map did hold.
        assertTrue(markers().toString(), driver.runUntil(20) { markers().map { it.position }.toSet() == setOf(canyoning, balloon, climbing) })
    }

    @Test
    fun `tapping a pin shows the card of its activity, and the card opens the activity`() {
        openBoxMap()
        // Waits for all three pins first, because single() below throws while the balloon marker
        // is still missing.
        assertTrue(driver.runUntil(20) { markers().size == 3 })

        tap(markers().single { it.position == balloon })

        // shownCard() stays null until a card lies whole within the list, so the safe call keeps
        // the poll going while the list scrolls.
        assertTrue(driver.texts().toString(), driver.runUntil(10) { shownCard()?.title() == "Hot-Air Balloon Flight" })
        // The card must open the detail screen of that same activity, which is checked by screen
        // type and by its title among the texts.
        shownCard()!!.performClick()
        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is ActivityDetailActivity && "Hot-Air Balloon Flight" in driver.texts()
        })
    }

    @Test
    fun `the tapped pin's card still shows once the map screen is recreated`() {
        openBoxMap()
        assertTrue(driver.runUntil(20) { markers().size == 3 })
        tap(markers().single { it.position == balloon })
        assertTrue(driver.runUntil(10) { shownCard()?.title() == "Hot-Air Balloon Flight" })

        // The new activity has to rebuild both the pins and the selected card, so the test waits
        // for the three pins again before checking the card.
        driver.recreate()

        assertTrue(driver.runUntil(10) { markers().size == 3 })
        assertTrue(driver.texts().toString(), driver.runUntil(10) { shownCard()?.title() == "Hot-Air Balloon Flight" })
    }

    @Test
    fun `once a pin has moved the map, the centre button brings back all the activities`() {
        openBoxMap()
        // At the start the camera frames every pin, so the centre button is hidden.
        assertTrue(driver.runUntil(20) { markers().size == 3 && !centreButton().isShown })

        tap(markers().single { it.position == climbing })
        // Moving the camera onto the climbing pin has to push the canyoning pin outside the map
        // bounds and bring up the button.
        assertTrue(driver.runUntil(10) { centreButton().isShown && !onScreen(canyoning) })

        driver.click(R.id.map_map_fab_center)
        // After the button press every pin must fit inside the map again and the button must hide.
        assertTrue(driver.runUntil(10) { !centreButton().isShown && listOf(canyoning, balloon, climbing).all { onScreen(it) } })
    }

    @Test
    fun `the map of an activity opens its partner's place full screen, with directions to it`() {
        openBox()
        driver.clickText("Canyoning in the Gorges")
        assertTrue(driver.runUntil(20) { it is ActivityDetailActivity && markers().isNotEmpty() })
        // The embedded map on the activity page shows only the partner's pin.
        assertEquals(setOf(canyoning), markers().map { it.position }.toSet())

        // Clicking the embedded MapView itself is what opens the full-screen map.
        mapView()!!.performClick()

        assertTrue(driver.runUntil(20) { it is ActivityMapActivity && markers().isNotEmpty() })
        assertEquals(setOf(canyoning), markers().map { it.position }.toSet())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Gorges Outdoor", "2 Route des Gorges, Moustiers, 04360, Provence")))
        driver.installBrowser()
        driver.click(R.id.activity_map_directions)
        // nextStartedActivity returns the intent that Robolectric recorded for the directions tap,
        // so it can be checked without any app opening it.
        val directions = shadowOf(driver.current).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=43.844,6.221", directions.dataString)
    }

    private fun openBox() {
        driver.logIn().launch()
        // The longer limit covers the login and the loading of the box list before the homepage
        // shows the box.
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Adventure Days" in driver.texts() })
        driver.clickText("Adventure Days")
        assertTrue(driver.runUntil(20) { it is BoxDetailsActivity && "Canyoning in the Gorges" in driver.texts() })
    }

    private fun openBoxMap() {
        openBox()
        driver.click(R.id.box_details_map_fab)
        assertTrue(driver.runUntil(20) { it is BoxMapActivity })
    }

    /** The markers of the map on the screen, which the map stand-in shows as views. */
    private fun markers(): List<Marker> =
        mapView()?.let { map -> (0 until map.childCount).mapNotNull { map.getChildAt(it).tag as? Marker } }.orEmpty()

    /**
     * find only goes into shown views, so a MapView in a hidden container is ignored; with no
     * visible MapView this returns null and markers() is empty.
     */
    private fun mapView(): MapView? = find(driver.current.window.decorView) { it is MapView } as MapView?

    private fun tap(marker: Marker) {
        // The child is matched by reference (===) to the given Marker and clicked as a tap on that
        // pin would be.
        val map = mapView()!!
        (0 until map.childCount).map { map.getChildAt(it) }.single { it.tag === marker }.performClick()
        // The camera's 800 ms move starts again when the card list has scrolled to the pin's card
        driver.idle(2)
    }

    /**
     * Looked up again on each call, so it always reflects the current screen.
     */
    private fun centreButton() = driver.view<View>(R.id.map_map_fab_center)

    /** Whether the marker at [place] shows within the map. */
    private fun onScreen(place: LatLng): Boolean {
        // A pin counts as on screen only when its whole view lies inside the map: a 40 px wide
        // view at translationX 700 in a 720 px map ends at 740 and fails.
        val map = mapView()!!
        return (0 until map.childCount).map { map.getChildAt(it) }.single { (it.tag as? Marker)?.position == place }
            .let { it.translationX >= 0 && it.translationX + it.width <= map.width && it.translationY >= 0 && it.translationY + it.height <= map.height }
    }

    /** The activity card that the list of the box map shows whole. */
    private fun shownCard(): View? {
        // Both edges must lie within the list, so a card that is partly scrolled in is skipped;
        // the title lookup leaves out children that are not activity cards.
        val list = driver.view<RecyclerView>(R.id.map_experience_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.left >= 0 && it.right <= list.width && it.findViewById<TextView>(R.id.rv_activity_map_title) != null }
    }

    /**
     * Throws on a view without the title; shownCard only returns views that have one.
     */
    private fun View.title() = findViewById<TextView>(R.id.rv_activity_map_title).text.toString()

    /**
     * Searches depth first, visiting a view before its children, and never looks below a view that
     * is not shown.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        !view.isShown -> null
        test(view) -> view
        // Using a sequence stops the search at the first child subtree that holds a match.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }
}
