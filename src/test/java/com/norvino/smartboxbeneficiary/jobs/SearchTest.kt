/*
 * Runs a box's search flow under Robolectric on a tall screen: opening SearchActivity from the box
 * details, typing a query or picking a prediction or a recent search, and handing the result back
 * by hand. returnResult delivers the activity result itself: it waits for the search screen to
 * finish, drops it from the driver's screens and replays pause, result and resume on the box
 * details. Other tests pick an arrival date in the calendar, finding the day view by reading each
 * CalendarDayView's private date field through reflection, and sort through the latest dialog.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.CLICK_THROTTLE
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.expect
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.openBox
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import com.norvino.smartboxbeneficiary.views.search.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAdjusters
import java.time.Duration

/** Searching a box's activities: typed and predictive search, arrival date, sort. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class SearchTest {

    /**
     * The lambda prints to standard output whatever the driver passes to it.
     */
    @get:Rule
    val driver = AppDriver { println(it) }

    /**
     * adventures[0] is the text the tests wait for when the box opens and then expect to vanish
     * after a filtering search.
     */
    private val adventures = listOf("Canyoning in the Gorges", "Hot-Air Balloon Flight", "Climbing Kit at Home")

    @Test
    fun `a typed search lists only the matching activities and cancelling lists all again`() {
        openBox(driver, "Adventure Days", adventures[0])

        search("Amboise")

        // The check runs both ways: the match must show and a non-matching activity must be gone.
        expect(driver, 20) {
            "Hot-Air Balloon Flight" in driver.texts() && adventures[0] !in driver.texts()
        }
        // After the search screen closes, the criteria bar keeps the query.
        assertEquals("Amboise", driver.view<TextView>(R.id.search_criteria).text.toString())

        driver.click(R.id.search_cancel)

        expect(driver, 20) { driver.texts().containsAll(adventures) }
    }

    @Test
    fun `a search without matches says there are no results`() {
        openBox(driver, "Adventure Days", adventures[0])

        search("Reykjavik")

        expect(driver, 20) { "No results" in driver.texts() }
        // Beyond the message, none of the box's activities may be listed.
        assertTrue(adventures.none { it in driver.texts() })
    }

    @Test
    fun `a place chosen among the predictions lists the activities around it`() {
        openBox(driver, "Adventure Days", adventures[0])
        openSearch()

        // A partial query is enough for the predictions list to offer the place.
        driver.type(R.id.search_criteria, "Pari")
        expect(driver, 10) { "Paris, France" in driver.texts() }
        driver.clickText("Paris, France")
        returnResult()

        // Only the climbing kit may remain; take(2) are the two activities that must be gone.
        expect(driver, 20) {
            "Climbing Kit at Home" in driver.texts() && adventures.take(2).none { it in driver.texts() }
        }
    }

    @Test
    fun `a past search is offered again among the recent searches`() {
        openBox(driver, "Adventure Days", adventures[0])
        search("Amboise")
        expect(driver, 20) { adventures[0] !in driver.texts() }
        driver.click(R.id.search_cancel)
        expect(driver, 20) { driver.texts().containsAll(adventures) }
        // The search bar drops a tap that comes within the click throttle of the last one, timed
        // on the main looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLICK_THROTTLE))

        // The earlier query has to show among the recent searches on the reopened search screen.
        openSearch()
        expect(driver, 10) { "Amboise" in driver.texts() }
        driver.clickText("Amboise")
        returnResult()

        expect(driver, 20) { "Hot-Air Balloon Flight" in driver.texts() && adventures[0] !in driver.texts() }
    }

    @Test
    fun `an arrival date lists only the stays open that night`() {
        openBox(driver, "Weekend Getaways", "Lakeside Inn")
        // The inn closes on Mondays
        val monday = LocalDate.now().plusDays(1).with(TemporalAdjusters.next(DayOfWeek.MONDAY))

        driver.click(R.id.arrival_date)
        // Waits until the calendar has laid out that day's view.
        expect(driver, 10) { dayView(monday) != null }
        dayView(monday)!!.performClick()
        driver.idle(1)
        // The date counts only once the select button confirms it.
        driver.click(R.id.activities_detail_date_picker_select_date_button)

        expect(driver, 20) {
            driver.texts().containsAll(listOf("Vineyard Lodge", "Old Town Hotel")) && "Lakeside Inn" !in driver.texts()
        }
        // Only the hotel books instantly
        assertEquals(driver.texts().toString(), 1, driver.texts().count { it == "Instant booking" })
        // The booking text must have its placeholder filled in.
        assertTrue(driver.texts().none { "{booking_date}" in it })
    }

    @Test
    fun `sorting by rating puts the best rated activity first`() {
        openBox(driver, "Weekend Getaways", "Lakeside Inn")
        val stays = listOf("Lakeside Inn", "Vineyard Lodge", "Old Town Hotel")
        // Before sorting, the three stays show in this order.
        assertEquals(stays, driver.texts().filter { it in stays })

        driver.click(R.id.box_details_sort)
        // The sort choices sit in the dialog opened by the sort button, so the latest dialog is
        // the one searched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.activity_sort_rating).performClick()
        driver.idle(1)

        // Average ratings: Old Town Hotel 9, Lakeside Inn 8.7, Vineyard Lodge 6
        expect(driver, 20) {
            driver.texts().filter { it in stays } == listOf("Old Town Hotel", "Lakeside Inn", "Vineyard Lodge")
        }
    }

    private fun openSearch() {
        // Clicking the criteria bar of the box details opens the search screen.
        driver.click(R.id.search_criteria)
        expect(driver, 10) { it is SearchActivity }
    }

    /** Types [text] in the search screen and confirms it with the keyboard's search key. */
    private fun search(text: String) {
        openSearch()
        driver.type(R.id.search_criteria, text)
        // Sends the keyboard's search action straight to the field, as pressing the key would.
        driver.view<TextView>(R.id.search_criteria).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.idle(1)
        returnResult()
    }

    /** Hands the result of the finished search screen to the box details that asked for it. */
    private fun returnResult() {
        val search = driver.current
        // The search screen has to finish itself before its result can be read.
        expect(driver, 10) { search.isFinishing }
        // Removing it from the driver's screens makes the box details the current screen again,
        // which the cast below requires.
        driver.screens.remove(search)
        val boxDetails = driver.current as BoxDetailsActivity
        // Only an OK result is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        InstrumentationRegistry.getInstrumentation().run {
            // Pauses the search screen, then delivers the result before resuming the box details,
            // the order in which Android returns a result to an activity.
            callActivityOnPause(search)
            shadowOf(boxDetails).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
            callActivityOnResume(boxDetails)
        }
        driver.idle(1)
    }

    /**
     * The private date field is read by reflection from each day view; LocalDate equality matches
     * the day regardless of its view's position.
     */
    private fun dayView(date: LocalDate): CalendarDayView? = dayViews(driver.current.window.decorView).firstOrNull {
        CalendarDayView::class.java.getDeclaredField("date").apply { isAccessible = true }.get(it) == date
    }

    /**
     * Unlike find in MapsTest, this collects day views whether or not they are shown.
     */
    private fun dayViews(view: View): List<CalendarDayView> = when (view) {
        is CalendarDayView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { dayViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
