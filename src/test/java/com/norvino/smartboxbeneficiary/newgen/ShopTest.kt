/*
 * UI tests of the buyer shop against seeded catalogue data: the home tab on its shop page, the
 * product list with sorting and filtering, and a product's details with its included experiences.
 * Every test runs with the French locale selected. waitFor polls the visible texts. shownBoxes
 * reads names from the ProductAdapter's current list rather than from laid-out rows, so items off
 * screen still count. In the filter step, the test delivers the FiltersActivity result back to the
 * list itself with receiveResult.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import product.ProductAdapter
import androidx.test.core.app.ApplicationProvider
import com.norvino.beneficiary.common_ui.base.BaseHomeTabActivity
import com.norvino.beneficiary.features.buyer.product.details.ProductDetailsActivity
import com.norvino.beneficiary.features.buyer.product.details.experiences.IncludedExperiencesActivity
import com.norvino.beneficiary.features.buyer.productList.ProductListActivity
import com.norvino.beneficiary.features.filters.FiltersActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.LanguageManager
import hometabs.HomeTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The buyer shop's catalogue: the shop's home tab, the product list with its sort and filters, a product's details and experiences. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @get:Rule
    val driver = AppDriver()

    private val application = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The four seeded boxes in the list's default order. The sort and filter checks compare
     * against reorderings and subsets of these names.
     */
    private val boxes = listOf("Weekend Getaways", "Adventure Days", "Wellness Moments", "Cinema Evenings")

    @Before
    fun french() {
        LanguageManager.selectedLocale = Locale.FRANCE
    }

    /**
     * The current texts go into the failure message, so a timeout shows what the screen held.
     */
    private fun waitFor(shows: (List<String>) -> Boolean) =
        assertTrue(driver.texts().toString(), driver.runUntil(10) { shows(driver.texts()) })

    /** The boxes of the list, in its order (the grid lays out only those that fit the screen). */
    private fun shownBoxes() = (driver.view<RecyclerView>(R.id.products).adapter as? ProductAdapter)?.currentList.orEmpty().map { it.details.name }

    @Test
    fun shopTabShowsTheSeededBannersAndCategories() {
        // The TAB extra picks the shop page of the home-tab activity.
        driver.open(Intent(application, BaseHomeTabActivity::class.java).putExtra(BaseHomeTabActivity.TAB, HomeTab.SHOP))
        waitFor { it.containsAll(listOf("Free e-box delivery on every order", "Give an experience", "Our categories", "Stays", "Wellness")) }
    }

    @Test
    fun productListSortsAndFiltersTheSeededProducts() {
        driver.open(ProductListActivity.intent(application, "Our boxes", emptyMap()))
        // The count text shows that all four seeded boxes loaded.
        waitFor { it.containsAll(listOf("Our boxes", "4 boxes")) }
        assertEquals(boxes, shownBoxes())

        // Sort by price, from the bottom sheet
        driver.click(R.id.sort_button)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<RadioButton>(R.id.sort_price_asc).performClick()
        sheet.findViewById<View>(R.id.apply_button).performClick()
        // The wait is only on the first name changing; the full order is asserted on the next
        // line.
        waitFor { shownBoxes().firstOrNull() == "Cinema Evenings" }
        // An ascending price puts Cinema Evenings first and Weekend Getaways last.
        assertEquals(listOf("Cinema Evenings", "Wellness Moments", "Adventure Days", "Weekend Getaways"), shownBoxes())

        // Filter on stays and wellness, in the filters screen, and keep the sort
        val list = driver.current
        driver.click(R.id.filter_button)
        assertTrue(driver.runUntil(5) { it is FiltersActivity })
        // The filters' check boxes listen for their check, not for clicks
        listOf("Stays", "Wellness").forEach { driver.findText(driver.current.window.decorView, it)!!.performClick() }
        driver.click(R.id.apply_button)
        val filters = driver.current
        // As Android does when the filters close: their result goes back to the list
        shadowOf(list).receiveResult(filters.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        // The finished filters screen is removed from the driver's screens, so the driver no
        // longer counts it.
        driver.screens.remove(filters)
        waitFor { it.contains("2 boxes") }
        // Only the two boxes in Stays and Wellness remain, and they are still in ascending price
        // order.
        assertEquals(listOf("Wellness Moments", "Weekend Getaways"), shownBoxes())
    }

    @Test
    fun productShowsItsDetailsAndIncludedExperiences() {
        driver.open(ProductDetailsActivity.intent(application, "1001"))
        // The product name appearing shows that the details have loaded, before all texts are read
        // once.
        waitFor { it.contains("Weekend Getaways") }
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Weekend Getaways", "2 people", "Valid 36 months", "3 locations",
            "One night for two", "Breakfast for two", "Valid for 3 years")))

        driver.clickText("See the experiences")
        // Both the screen and its count are awaited, since the activity can be in front before its
        // list loads.
        assertTrue(driver.runUntil(10) { it is IncludedExperiencesActivity && driver.texts().contains("3 experiences") })
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Included experiences", "Lakeside Inn", "Vineyard Lodge", "Old Town Hotel", "150 - 220")))
    }
}
