/*
 * Robolectric tests of the favourites of the box "Adventure Days", set and cleared with the heart
 * icon in the list rows. The tests click that icon through clickInRow and check the outcome either
 * on the screens or directly against the backend, by reading the favourites of product 1002 with
 * backendCall. addFavourite seeds a favourite through the backend before the app is opened, so the
 * screens load it. NO_FAVOURITES is the response body of an empty favourites list that those reads
 * are compared with.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.view.View
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.favourites.activities.FavouritesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J45-J46: marking activities as favourites of a box, and the favourites list. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    /**
     * Each test gets a fresh driver that prints every value it receives.
     */
    @get:Rule
    val driver = AppDriver { println(it) }

    @Test
    fun `the heart of an activity makes it a favourite of the box`() {
        openBox()
        driver.clickInRow("Canyoning in the Gorges", R.id.rv_activity_heart_icon)
        // The condition is never true, so this lets the app run for the whole 2-unit wait, giving
        // the favourite call time to finish; the result is ignored.
        driver.runUntil(2) { false }

        // The menu item is clicked through the activity's shadow, since it is not a view in the
        // tree.
        shadowOf(driver.current).clickMenuItem(R.id.action_favourites_box_details_sort_menu)
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is FavouritesActivity && "Canyoning in the Gorges" in driver.texts() })
    }

    @Test
    fun `the heart of a favourite takes it out of the favourites`() {
        addFavourite("5101")
        openBox()
        // A favourite seeded before the box is opened shows with its heart activated.
        assertTrue(driver.view<View>(R.id.rv_activity_heart_icon).isActivated)
        driver.clickInRow("Canyoning in the Gorges", R.id.rv_activity_heart_icon)

        // In the box's list, removing the favourite reaches the backend without leaving the
        // screen.
        assertTrue(driver.runUntil(5) { backendCall("GET", "product/1002/activities/favorites") == NO_FAVOURITES })
    }

    @Test
    fun `a favourite removed from the list is gone once the screen is left`() {
        addFavourite("5101")
        openFavourites()
        assertTrue(driver.texts().toString(), driver.runUntil(20) { "Canyoning in the Gorges" in driver.texts() })
        driver.clickInRow("Canyoning in the Gorges", R.id.rv_activity_heart_icon)
        // In the favourites list, a removal first shows a snackbar that offers to undo it.
        assertTrue(driver.texts().toString(), driver.runUntil(10) { "Removed from your favourites" in driver.texts() })

        // The backend is only checked after the screen is left, which the test name gives as the
        // moment the removal takes effect.
        driver.current.onBackPressed()
        assertTrue(driver.runUntil(5) { backendCall("GET", "product/1002/activities/favorites") == NO_FAVOURITES })
    }

    @Test
    fun `undoing the removal of a favourite keeps it`() {
        addFavourite("5101")
        openFavourites()
        assertTrue(driver.texts().toString(), driver.runUntil(20) { "Canyoning in the Gorges" in driver.texts() })
        driver.clickInRow("Canyoning in the Gorges", R.id.rv_activity_heart_icon)
        assertTrue(driver.texts().toString(), driver.runUntil(10) { "Removed from your favourites" in driver.texts() })
        // Undoing from the snackbar must bring the row back before the screen is left.
        driver.click(R.id.snackbar_favourites_undo_action)
        assertTrue(driver.texts().toString(), driver.runUntil(5) { "Canyoning in the Gorges" in driver.texts() })

        driver.current.onBackPressed()
        // The condition is never true, so the app runs for the whole wait before the backend is
        // read.
        driver.runUntil(2) { false }
        // After the undo, the backend still holds exactly the one favourite seeded at the start.
        assertEquals("""{"data":[{"id":"5101"}]}""", backendCall("GET", "product/1002/activities/favorites"))
    }

    @Test
    fun `without favourites the list invites to find experiences`() {
        openFavourites()
        assertTrue(driver.texts().toString(), driver.runUntil(20) { "No favourites yet" in driver.texts() })
        driver.click(R.id.favourites_activity_empty_button)

        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is BoxDetailsActivity })
    }

    private fun addFavourite(activityId: String) {
        // The favourite is added as the demo account, with the activity id and the language "fr"
        // in the body.
        backendCall("POST", "product/1002/activities/favorites", """{"activityId":"$activityId","language":"fr"}""")
    }

    /** Opens the activities of the box "Adventure Days". */
    private fun openBox() {
        driver.openHomepage()
        driver.clickRow("Adventure Days")
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is BoxDetailsActivity && "Canyoning in the Gorges" in driver.texts() })
    }

    private fun openFavourites() {
        driver.openHomepage()
        // The "more" icon of the box's row opens its options, which lead to the favourites.
        driver.clickInRow("Adventure Days", R.id.rv_box_active_more_image)
        assertTrue(driver.runUntil(20) { it is BoxOptionsActivity && "Adventure Days" in driver.texts() })
        driver.click(R.id.box_options_favourites_layout)
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is FavouritesActivity })
    }

    companion object {
        /**
         * The exact body the favourites endpoint returns when the list is empty.
         */
        const val NO_FAVOURITES = """{"data":[]}"""
    }
}
