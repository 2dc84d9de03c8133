/*
 * Robolectric tests of the box details: the list of a box's activities, an activity's page with
 * its partner and reviews, the ratings screen and its sorting, calling the partner and subscribing
 * to a magazine. The class runs on the TALL_SCREEN qualifiers so that every activity of a box is
 * laid out at once. Each test reaches its screen with openBox and then openActivity, and waits for
 * each step with expect, which also advances the main looper's clock while it polls. openBox and
 * expect live in the companion object and take the driver as a parameter, so they can be called
 * without an instance of this class.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.overallratings.activities.OverallRatingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A screen tall enough to show every activity of a box. */
internal const val TALL_SCREEN = "w411dp-h1400dp"

/** Box details and activities: the list of a box, an activity's page, reviews, calling, magazines. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class BoxActivitiesTest {

    @get:Rule
    val driver = AppDriver { println(it) }

    @Test
    fun `a box card opens the list of its activities`() {
        // openBox already waits for "Canyoning in the Gorges", so only the other two activities
        // are checked here.
        openBox(driver, "Adventure Days", "Canyoning in the Gorges")

        expect(driver, 10) { driver.texts().containsAll(listOf("Hot-Air Balloon Flight", "Climbing Kit at Home")) }
    }

    @Test
    fun `an activity of the list opens its page with partner and reviews`() {
        openActivity("Canyoning in the Gorges")

        // The page must show the activity's description, one of its reviews and a partner text
        // starting with "Moustiers".
        expect(driver, 20) {
            driver.texts().containsAll(listOf("Half a day of canyoning with a certified guide, equipment included.",
                "Cold water but great fun.")) && driver.texts().any { it.startsWith("Moustiers") }
        }
    }

    @Test
    fun `a review opens the ratings and every review of the activity`() {
        openActivity("Lakeside Inn", box = "Weekend Getaways")
        // The review is clicked only once it shows, because clickText needs the text on screen.
        expect(driver, 20) { lovely in driver.texts() }

        driver.clickText(lovely)

        expect(driver, 20) {
            it is OverallRatingsActivity && driver.texts().containsAll(
                listOf("Cleanliness", lovely, "Good breakfast, a bit noisy.", "Perfect!"))
        }
    }

    @Test
    fun `reviews sorted by best rating come best first`() {
        openActivity("Lakeside Inn", box = "Weekend Getaways")
        expect(driver, 20) { lovely in driver.texts() }
        driver.clickText(lovely)
        expect(driver, 20) { it is OverallRatingsActivity && "Good breakfast, a bit noisy." in driver.texts() }
        // Newest first: Claire (March), Marc (January), Ana (November)
        assertEquals(listOf("Lovely room", "Good breakfast", "Perfect!"), reviewOrder())

        // The sort control is found by its current label, the most recent order, and clicking it
        // opens a choice dialog.
        driver.clickText(driver.current.getString(R.string.sort_most_recent))
        clickDialogText(driver.current.getString(R.string.sort_best_reviews))

        // After sorting by best rating, "Perfect!" moves from last to first.
        expect(driver, 20) {
            reviewOrder() == listOf("Perfect!", "Lovely room", "Good breakfast")
        }
    }

    @Test
    fun `calling the partner dials its number, then the pass shows on return`() {
        openActivity("Hot-Air Balloon Flight")
        expect(driver, 20) { "+33247000012" in driver.texts() }

        driver.click(R.id.activity_details_call_partner_button)

        // The dial intent is taken from the application's started activities, and the test then
        // checks its action and its tel: data.
        val dial: Intent = shadowOf(driver.current.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+33247000012", dial.data.toString())
        // Pausing and resuming the screen stands for the user's return from the dialer, after
        // which the box pass must show.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(driver.current)
            callActivityOnResume(driver.current)
        }
        expect(driver, 20) { it is BoxPassActivity }
    }

    @Test
    fun `subscribing to a magazine shows the box pass`() {
        openActivity("Climbing Kit at Home")
        // The subscribe button is shown only for the magazine activity, so the test waits for it
        // before clicking.
        expect(driver, 20) { driver.view<View>(R.id.activity_details_subscribe_button).isShown }

        driver.click(R.id.activity_details_subscribe_button)

        expect(driver, 20) { it is BoxPassActivity }
    }

    /**
     * This comment text is the one clicked to open the ratings, and "Lovely room" in reviewOrder
     * is matched against its beginning.
     */
    private val lovely = "Lovely room with a view of the lake, very friendly staff."

    /**
     * The box defaults to "Adventure Days"; openBox waits until [name] is listed before it is
     * clicked.
     */
    private fun openActivity(name: String, box: String = "Adventure Days") {
        openBox(driver, box, name)
        driver.clickText(name)
        expect(driver, 20) { it is ActivityDetailActivity && name in driver.texts() }
    }

    /** The first words of the review comments, in the order they show. */
    private fun reviewOrder() = driver.texts().mapNotNull { text ->
        listOf("Lovely room", "Good breakfast", "Perfect!").firstOrNull { text.startsWith(it) }
    }

    /**
     * The text is searched for in the window of the latest dialog, and the !! throws if the dialog
     * has no view with that exact text.
     */
    private fun clickDialogText(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        driver.findText(dialog.window!!.decorView, text)!!.performClick()
        driver.idle(1)
    }

    /**
     * Both helpers take the driver as a parameter and can be called from outside this class.
     */
    companion object {
        /** Logs in, launches the app and opens [box] from the homepage, until [activity] is listed. */
        fun openBox(driver: AppDriver, box: String, activity: String) {
            driver.logIn().launch()
            expect(driver, 30) { it is HomepageActivity && box in driver.texts() }
            driver.clickText(box)
            expect(driver, 20) { it is BoxDetailsActivity && activity in driver.texts() }
        }

        /** Lets the app run until [done] holds; fails with the screen and its texts otherwise. */
        fun expect(driver: AppDriver, seconds: Int, done: (Activity) -> Boolean) {
            // The main looper's clock moves on too, so that lists updated meanwhile get laid out
            val ok = driver.runUntil(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done(it) }
            assertTrue("${driver.current.javaClass.simpleName}: ${driver.texts()}", ok)
        }
    }
}
