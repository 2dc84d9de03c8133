/*
 * Drives the self-redeem screens end to end under Robolectric through the AppDriver rule. Each
 * test reaches a box's pass, taps its self-redeem button and answers the location request the
 * screen makes; a grant leads to the map and a refusal to the list of partners. openPass and
 * answerPermissions are the shared steps, and openRedeemList chains them with a refusal. Views are
 * found by walking the window's view tree with views, and a list row by climbing up from a text
 * view with rowOf. Every wait is a runUntil bounded in seconds and asserted true, some with the
 * screen's texts as the failure message.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.activities.SelfRedeemActivitiesListActivity
import com.norvino.smartboxbeneficiary.views.selfredeemboxmap.activities.SelfRedeemBoxMapActivity
import com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.activities.SelfRedeemConfirmationActivity
import com.norvino.smartboxbeneficiary.views.selfredeempager.activities.SelfRedeemPagerActivity
import com.norvino.smartboxbeneficiary.views.selfredeempermissions.activities.SelfRedeemPermissionsActivity
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.activities.SelfRedeemSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J65 (partners list), J66 (partners near the user on a map), J67 (redeeming), J68 (the location permission). */
@RunWith(RobolectricTestRunner::class)
class SelfRedeemTest {

    /**
     * The lambda prints each value the driver hands it, so the driver's output shows in the test
     * log.
     */
    @get:Rule
    val driver = AppDriver { println(it) }
    /**
     * The application context reaches the shadowed LocationManager and the shadow application,
     * which records started activities and granted permissions.
     */
    private val application = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun `with the location granted, the map shows the partner near the user, and its experience is redeemed`() {
        // Sets up a GPS fix before any screen opens, so the map has the user's position: the GPS
        // provider is enabled and given a last known location stamped with the current time.
        val locations = application.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 43.85; longitude = 6.2; time = System.currentTimeMillis() })
        openPass()
        driver.click(R.id.box_pass_self_redeem_button)
        // Granting makes the pass go on to the map screen rather than the list.
        answerPermissions(PackageManager.PERMISSION_GRANTED)

        // Waits up to 20 seconds for the map and its count of nearby partners; on failure the
        // message lists the texts on screen.
        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is SelfRedeemBoxMapActivity && "One partner around you." in driver.texts()
        })
        // Markers show as views tagged with their Marker, so the tag gives each marker's position;
        // the walk covers the whole window.
        val markers = views(driver.current.window.decorView).filter { it.tag is Marker }
        // Exactly one marker is expected, at a point close to the user's location set above but
        // not equal to it.
        assertEquals(listOf(LatLng(43.844, 6.221)), markers.map { (it.tag as Marker).position })
        // Tapping the marker, then letting two seconds pass, brings up the partner's activity that
        // is tapped next.
        markers.single().performClick()
        driver.idle(2)
        driver.clickText("Canyoning in the Gorges")
        assertTrue(driver.runUntil(20) { it is SelfRedeemPagerActivity && "Half-day canyoning" in driver.texts() })
        driver.click(R.id.self_redeem_activity_card_redeem_button)
        assertTrue(driver.runUntil(20) { it is SelfRedeemConfirmationActivity })
        driver.click(R.id.sef_redeem_conf_confirm_button)

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is SelfRedeemSuccessActivity && "Your voucher has been redeemed at Gorges Outdoor." in driver.texts()
        })
        // Reads the backend's registered vouchers and requires the redeemed voucher to show
        // isBooked false and isRedeemed true, with the keys in exactly this order; status and
        // expiration date may hold any text. The raw string keeps the quotes unescaped.
        assertTrue(Regex(""""id":"100000004","status":"[^"]*","expirationDate":"[^"]*","isBooked":false,"isRedeemed":true""")
            .containsMatchIn(backendCall("GET", "voucher/registered")))
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    fun `a partner called from its activity's page shows first and marked called in the partners list`() {
        BoxActivitiesTest.openBox(driver, "Adventure Days", "Hot-Air Balloon Flight")
        driver.clickText("Hot-Air Balloon Flight")
        assertTrue(driver.runUntil(20) { it is ActivityDetailActivity && "+33247000012" in driver.texts() })
        // Calling the partner is what marks it as called in the partners list checked below.
        driver.click(R.id.activity_details_call_partner_button)
        // The dialler opens, and the pass shows on return
        shadowOf(application).nextStartedActivity
        // Pausing and resuming the current activity stands for leaving to the dialler and coming
        // back.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(driver.current)
            callActivityOnResume(driver.current)
        }
        assertTrue(driver.runUntil(20) { it is BoxPassActivity })
        // Selects tab 1 as openPass does; getTabAt throws through !! if the layout has fewer than
        // two tabs.
        driver.view<TabLayout>(R.id.box_pass_partner_tab_layout).getTabAt(1)!!.select()
        driver.idle(1)

        driver.click(R.id.box_pass_self_redeem_button)
        // Refusing sends the pass to the list of partners instead of the map.
        answerPermissions(PackageManager.PERMISSION_DENIED)

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is SelfRedeemActivitiesListActivity && "Canyoning in the Gorges" in driver.texts()
        })
        val texts = driver.texts()
        // The check relies on text order: "Called" must come directly before the called partner's
        // name, and that name before the other partner's. Example: [..., "Called", "Hot-Air
        // Balloon Flight", ..., "Canyoning in the Gorges"] passes, while a list with the called
        // partner second fails.
        assertTrue(texts.toString(), "Called" in texts && texts.indexOf("Hot-Air Balloon Flight") == texts.indexOf("Called") + 1 &&
            texts.indexOf("Hot-Air Balloon Flight") < texts.indexOf("Canyoning in the Gorges"))
    }

    @Test
    fun `asking again for partners near the user without the location explains the permission`() {
        // The location was already refused once inside openRedeemList, so this tap makes a second
        // request.
        openRedeemList()
        driver.click(R.id.self_redeem_activities_list_near_activities)
        answerPermissions(PackageManager.PERMISSION_DENIED)

        // A second refusal leads to the screen that explains why the location is needed.
        assertTrue(driver.runUntil(10) {
            it is SelfRedeemPermissionsActivity && "Norvino needs your location to find partners around you." in driver.texts()
        })
    }

    /** Opens the pass of "Adventure Days", its Redeem tab, and refuses the location: the list of partners shows. */
    private fun openRedeemList() {
        openPass()
        driver.click(R.id.box_pass_self_redeem_button)
        answerPermissions(PackageManager.PERMISSION_DENIED)
        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is SelfRedeemActivitiesListActivity && "Canyoning in the Gorges" in driver.texts()
        })
    }

    private fun openPass() {
        // Logs in and launches; the homepage may take up to 30 seconds to list the box.
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Adventure Days" in driver.texts() })
        // The box's options open from the more icon in its list row, so the row is found first
        // from its title.
        rowOf("Adventure Days").findViewById<View>(R.id.rv_box_active_more_image).performClick()
        driver.idle(1)
        assertTrue(driver.runUntil(20) { it is BoxOptionsActivity })
        driver.click(R.id.box_options_view_pass_layout)
        assertTrue(driver.runUntil(20) { it is BoxPassActivity })
        driver.view<TabLayout>(R.id.box_pass_partner_tab_layout).getTabAt(1)!!.select()
        driver.idle(1)
    }

    /** Answers the location request of the current screen as the user does in the system's dialog. */
    private fun answerPermissions(result: Int) {
        // The shadow activity keeps the last permission request; it is read first so the answer
        // uses the request code and permissions the screen asked for.
        val request = shadowOf(driver.current).lastRequestedPermission
        // The system's permission screen is not one of the app's
        shadowOf(application).nextStartedActivity
        // Only a grant is recorded with the shadow application; after a refusal the permissions
        // stay ungranted, so the app's later checks also see a refusal.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(application).grantPermissions(*request.requestedPermissions)
        }
        // Calls the screen's callback directly with the same result for every requested
        // permission, as the system would after its dialog.
        driver.current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        driver.idle(1)
    }

    private fun rowOf(text: String): View {
        // Takes the first shown TextView whose text matches exactly, in depth-first order; throws
        // if there is none.
        var view: View = views(driver.current.window.decorView).first { it.isShown && it is TextView && it.text.toString() == text }
        // Climbs to the direct child of the RecyclerView, which is the whole row; the text must
        // sit inside a RecyclerView, or the cast fails once the parent is no longer a View.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /**
     * Depth-first, with each parent before its children; a leaf view gives a one-item list.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)
}
