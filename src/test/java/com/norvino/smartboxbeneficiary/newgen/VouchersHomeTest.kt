/*
 * Robolectric tests of the vouchers list on the home-tab activity. Each test opens
 * BaseHomeTabActivity directly through openHome and reads what it shows via the AppDriver rule.
 * The tests log in first so that the list holds that account's vouchers. They then check the
 * texts, open a voucher's box, or follow Shop now to the shop tab. Opening a box needs the app
 * launched through its normal start first, so that test waits for HomepageActivity before calling
 * openHome.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.norvino.beneficiary.common_ui.base.BaseHomeTabActivity
import com.norvino.beneficiary.features.buyer.shop.ShopFragment
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The vouchers home of the new version (its tabs), started as Android starts an activity. */
@RunWith(RobolectricTestRunner::class)
class VouchersHomeTest {

    @get:Rule
    val driver = AppDriver { println(it) }

    private val application = ApplicationProvider.getApplicationContext<NorvinoApplication>()

    private fun openHome() {
        // Adding the built activity to the driver's screens makes it driver.current for the waits
        // and clicks that follow.
        driver.screens += Robolectric.buildActivity(BaseHomeTabActivity::class.java, Intent(application, BaseHomeTabActivity::class.java))
            .setup().get()
    }

    @Test
    fun theVouchersListShowsTheVouchersOfTheLoggedInAccount() {
        driver.logIn()
        openHome()

        // The account's vouchers of the seed: 100000004 (Adventure Days) and 100000006 (Weekend Getaways)
        assertTrue(driver.runUntil(10) { "Voucher 100 000 004" in driver.texts() })
        // The texts are read once after the wait, so both assertions check the same snapshot.
        val texts = driver.texts()
        assertTrue(texts.toString(), "Adventure Days" in texts && "Voucher 100 000 006" in texts)
        // Voucher 100000001 belongs to no voucher of this account, so the list must not show it.
        assertTrue(texts.toString(), "Voucher 100 000 001" !in texts)
    }

    @Test
    fun aVoucherOpensItsBoxWithItsActivities() {
        // The program's screens need the app started from its splash, as the user starts it
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity })
        openHome()
        assertTrue(driver.runUntil(10) { "Adventure Days" in driver.texts() })

        driver.clickText("Adventure Days")
        // Uses BoxActivitiesTest's expect helper with a bound of 20 to wait for the box screen
        // that lists this activity.
        BoxActivitiesTest.expect(driver, 20) { it is BoxDetailsActivity && "Canyoning in the Gorges" in driver.texts() }
    }

    @Test
    fun shopNowOpensTheShopTab() {
        driver.logIn()
        openHome()
        assertTrue(driver.runUntil(10) { "Shop now" in driver.texts() })

        driver.clickText("Shop now")
        // The click must put a ShopFragment into home_tab_container of a BaseHomeTabActivity, not
        // open another screen type.
        assertTrue(driver.runUntil(10) { it is BaseHomeTabActivity && it.supportFragmentManager.findFragmentById(R.id.home_tab_container) is ShopFragment })
    }
}
