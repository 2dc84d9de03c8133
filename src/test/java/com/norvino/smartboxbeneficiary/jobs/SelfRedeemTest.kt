package com.norvino.smartboxbeneficiary.jobs

import android.Manifest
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
import com.google.android.material.tabs.TabLayout
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.activities.SelfRedeemActivitiesListActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SelfRedeemTest {

    @get:Rule
    val driver = AppDriver { println(it) }
    private val application = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun explore() {
        val locations = application.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 43.85; longitude = 6.2; time = System.currentTimeMillis() })
        openPass()
        driver.click(R.id.box_pass_self_redeem_button)
        answerPermissions(PackageManager.PERMISSION_GRANTED)
        driver.runUntil(20) { it !is BoxPassActivity }
        driver.idle(2)
        println("MAP " + driver.current + driver.texts())
        driver.runUntil(5) { false }
        println("MAP2 " + driver.current + driver.texts())
        val markers = views(driver.current.window.decorView).filter { it.tag is com.google.android.gms.maps.model.Marker }
        println("MARKERS " + markers.map { (it.tag as com.google.android.gms.maps.model.Marker).title + "@" + (it.tag as com.google.android.gms.maps.model.Marker).position })
        markers.first().performClick()
        driver.idle(2)
        println("MAP3 " + driver.texts())
        val list = driver.view<RecyclerView>(R.id.map_experience_list)
        println("LIST " + list.isShown + " " + list.childCount + " " + list.adapter?.itemCount)
        list.getChildAt(0)?.performClick()
        driver.runUntil(10) { it !is com.norvino.smartboxbeneficiary.views.selfredeemboxmap.activities.SelfRedeemBoxMapActivity }
        println("AFTER CARD " + driver.current + driver.texts())
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    fun `a partner called from its activity's page shows first and marked called in the partners list`() {
        BoxActivitiesTest.openBox(driver, "Adventure Days", "Hot-Air Balloon Flight")
        driver.clickText("Hot-Air Balloon Flight")
        assertTrue(driver.runUntil(20) { it is ActivityDetailActivity && "+33247000012" in driver.texts() })
        driver.click(R.id.activity_details_call_partner_button)
        // The dialler opens, and the pass shows on return
        shadowOf(application).nextStartedActivity
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(driver.current)
            callActivityOnResume(driver.current)
        }
        assertTrue(driver.runUntil(20) { it is BoxPassActivity })
        driver.view<TabLayout>(R.id.box_pass_partner_tab_layout).getTabAt(1)!!.select()
        driver.idle(1)

        driver.click(R.id.box_pass_self_redeem_button)
        answerPermissions(PackageManager.PERMISSION_DENIED)

        assertTrue(driver.texts().toString(), driver.runUntil(20) {
            it is SelfRedeemActivitiesListActivity && "Canyoning in the Gorges" in driver.texts()
        })
        val texts = driver.texts()
        assertTrue(texts.toString(), "Called" in texts && texts.indexOf("Hot-Air Balloon Flight") == texts.indexOf("Called") + 1 &&
            texts.indexOf("Hot-Air Balloon Flight") < texts.indexOf("Canyoning in the Gorges"))
    }

    fun explorePermission() {
        openRedeemList()
        driver.click(R.id.self_redeem_activities_list_near_activities)
        answerPermissions(PackageManager.PERMISSION_DENIED)
        driver.runUntil(10) { it !is SelfRedeemActivitiesListActivity }
        println("PERM " + driver.current + driver.texts())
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
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Adventure Days" in driver.texts() })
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
        val request = shadowOf(driver.current).lastRequestedPermission
        // The system's permission screen is not one of the app's
        shadowOf(application).nextStartedActivity
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(application).grantPermissions(*request.requestedPermissions)
        }
        driver.current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        driver.idle(1)
    }

    private fun rowOf(text: String): View {
        var view: View = views(driver.current.window.decorView).first { it.isShown && it is TextView && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)
}
