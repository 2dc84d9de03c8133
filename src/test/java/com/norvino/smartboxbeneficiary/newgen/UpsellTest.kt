/*
 * Drives the Plus (upsell) booking on a tall screen. The flow covers refining a box's search by
 * place and date, picking extra nights in the date picker and seeing their price, filling in
 * personal and billing details up to the review, and paying through a web view. Dates are counted
 * from today, with tuesday as the stay's start, so the weekday nights and the Sunday closing hold
 * on any day the tests run. The helpers walk the view tree (views, texts, dayView) and hand
 * activity results back by hand (returnResult). PaymentProvider.paid is reset to unpaid after each
 * test, because one test switches it to paid.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.test.platform.app.InstrumentationRegistry
import app.checkout2.ActivityListing
import app.checkout2.CheckoutDetailsData
import app.checkout2.FormData
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.norvino.beneficiary.booking.checkout.upsellbillingdetails.activities.UpsellBillingDetailsActivity
import com.norvino.beneficiary.booking.checkout.upsellpersonaldetails.UpsellPersonalDetailsActivity
import com.norvino.beneficiary.booking.checkout.upsellreviewdetails.activities.UpsellReviewDetailsActivity
import com.norvino.beneficiary.booking.checkout.upsellsuccessdetails.activities.UpsellSuccessDetailsActivity
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments.UpsellDatePickerFragment
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.fragments.PriceBreakdownFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.activities.RefineSearchActivity
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchResult
import com.norvino.beneficiary.vouchers.legacy.views.webview.activities.upsell.UpsellPaymentWebviewActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.jobs.TALL_SCREEN
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.expect
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.openBox
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.services.box.BoxesServiceImpl
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.search.activities.SearchActivity
import com.norvino.smartboxbeneficiary.views.widget.LoadingView
import kx.Price2
import kx.SearchDates
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.TemporalAdjusters
import oy.MapActivity
import repository.BookingCheckoutRepository
import stubs.billing.PaymentProvider
import java.math.BigDecimal
import java.net.URL
import java.util.Locale

/** The upsell (Plus) booking: refined search, extra nights and their price, the paid checkout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL_SCREEN)
class UpsellTest {

    @get:Rule
    val driver = AppDriver { println(it) }

    /** The next Tuesday but one day: its stay of three nights has two extra ones, on weekdays. */
    private val tuesday = LocalDate.now().plusDays(1).with(TemporalAdjusters.next(DayOfWeek.TUESDAY))

    @After
    fun unpaid() {
        // A test that sets the provider to paid would leave it that way; resetting it here keeps
        // the next test unpaid.
        PaymentProvider.paid = { false }
    }

    @Test
    fun `refine search narrows the activities of a box to a place and a date`() {
        openBox(driver, "Weekend Getaways", "Lakeside Inn")
        // The box is looked up by name in the store's state, so its id, type and product id can be
        // passed to the refined search.
        val box = mainStore.state.boxes.boxes.values.first { it.name == "Weekend Getaways" }
        // The refined search is started for a result, with request code 1, from whichever activity
        // is in front.
        driver.current.startActivityForResult(Intent(driver.current, RefineSearchActivity::class.java)
            .putExtra(RefineSearchActivity.PARAMETERS_KEY, RefineSearchParameters(box.id, box.type, box.productId)), 1)
        // Waiting for texts as well as the screen means the form has rendered before it is
        // clicked.
        expect(driver, 10) { it is RefineSearchActivity && driver.texts().isNotEmpty() }

        driver.click(R.id.refine_search_input_location)
        expect(driver, 10) { it is SearchActivity }
        driver.type(R.id.search_criteria, "Bourgogne")
        // The search runs on the keyboard's search action, not on typing alone.
        driver.view<TextView>(R.id.search_criteria).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        returnResult()

        // The vineyard is closed on Sundays, open on Saturdays
        val saturday = LocalDate.now().plusDays(1).with(TemporalAdjusters.next(DayOfWeek.SATURDAY))
        driver.click(R.id.refine_search_input_date)
        // The calendar builds its day views after it opens, so the test waits for the Saturday
        // cell to exist.
        expect(driver, 10) { dayView(saturday) != null }
        dayView(saturday)!!.performClick()
        driver.idle(1)
        driver.click(R.id.upsell_activity_details_cta_button)
        driver.click(R.id.refine_search_submit_button)

        val refineSearch = driver.current
        // The refined search finishes with a result instead of starting a new screen, so the
        // result intent is read from the finishing activity.
        expect(driver, 10) { refineSearch.isFinishing }
        val result = shadowOf(refineSearch).resultIntent.getParcelableExtra<RefineSearchResult>(RefineSearchActivity.RESULT_KEY)!!
        assertEquals("Bourgogne", result.filterInformation?.searchTerm)
        assertEquals(saturday, result.date)
        // How many of the box's three stays the box's search finds for the criteria
        fun activities(date: LocalDate?): Int {
            // found is set by the success callback. expect keeps the test running until it
            // arrives, and the error callback rethrows, so a failed call fails the test.
            var found: Int? = null
            // The box service answers on the main thread: the test lets it run
            BoxesServiceImpl.retrieveBoxDetail(box, result.filterInformation!!, "selection", date)
                .subscribe({ detail -> found = detail.totalExperienceCount }, { throw it })
            expect(driver, 20) { found != null }
            return found!!
        }
        // The Vineyard Lodge alone, which is closed on Sundays
        assertEquals(1, activities(result.date))
        // Sunday is saturday plus one day. Zero there ties the count to the date and not only to
        // the place.
        assertEquals(0, activities(saturday.plusDays(1)))
    }

    @Test
    fun `choosing extra nights shows their price from the offer in the price breakdown`() {
        driver.logIn().launch()
        expect(driver, 30) { it is HomepageActivity && "Weekend Getaways" in driver.texts() }
        // The date picker of a Plus stay, as the box's Plus activities open it
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Adding the bare host to the driver's screens makes it the screen that dayView and the
        // driver's view lookups search.
        driver.screens += host
        // commitNow attaches the picker at once. A last bookable day two months after tuesday
        // keeps the chosen end day, tuesday plus three, inside the range.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, UpsellDatePickerFragment.createForSelection(
            UpsellSelectionInformation(voucherId = "100000006", productId = "1001", activityId = "5001", activityName = "Lakeside Inn",
                peopleNumber = "2", bookingInformation = UpsellSelectionInformation.BookingInformation(1),
                lastDayAvailableToBook = tuesday.plusMonths(2)), "100000006")).commitNow()
        expect(driver, 10) { dayView(tuesday) != null }

        // tuesday is counted from tomorrow, and next(TUESDAY) skips a Tuesday that falls tomorrow.
        // So on a Monday, tuesday is eight days away. The clicks pick tuesday, then tuesday plus
        // three: three nights ending on Friday.
        dayView(tuesday)!!.performClick()
        driver.idle(1)
        dayView(tuesday.plusDays(3))!!.performClick()
        expect(driver, 10) { driver.view<View>(R.id.upsell_activity_details_price_breakdown_open_button).isShown }
        // The action bar opens the price breakdown once a range is picked.
        driver.click(R.id.upsell_activity_details_action_bar)

        expect(driver, 10) { host.supportFragmentManager.fragments.any { it is PriceBreakdownFragment } }
        // Any visible text under the extra-nights view that contains 178 passes, whatever currency
        // formatting surrounds it.
        val extraNights = driver.view<View>(R.id.price_breakdown_extra_nights)
        // Two weekday nights after the included one, at the offer's 89 EUR a night
        assertTrue(texts(extraNights).toString(), texts(extraNights).any { "178" in it })
    }

    @Test
    fun `the upsell details and billing (an empty required field shows its error) lead to the review of the stay`() {
        reviewStay()
        // The review of the stay, to Friday, with the extra nights' price to pay
        val friday = tuesday.plusDays(3).format(DateTimeFormatter.ofPattern("EEEE dd MMM", Locale.getDefault()))
        // The total with its euro sign and two decimals, and the end day in the default locale's
        // "EEEE dd MMM" pattern, must each appear as a text.
        assertTrue(driver.texts().toString(), "€178.00" in driver.texts() && friday in driver.texts())
    }

    @Test
    fun `paying the reviewed stay shows the unpaid answer, then once paid the success screen with the booking`() {
        reviewStay()
        // Pay starts the review's looping loading view: the test stops it, as the paused looper would run it forever
        driver.view<View>(R.id.upsell_activity_details_stay_button).performClick()
        // The animations are stopped right after the click, before expect runs the looper.
        driver.view<LoadingView>(R.id.upsell_review_details_loading_container).stopAnimations()
        expect(driver, 20) { it is UpsellPaymentWebviewActivity }

        // The payment page of the order that the backend took leads back to the app's return address
        val webView = driver.view<WebView>(R.id.webview_id)
        // lastLoadedUrl is the page the web view was told to load; the test fetches that page
        // itself with readText.
        val pageUrl = URL(shadowOf(webView).lastLoadedUrl)
        // The first href on the page is taken as the return link, and !! fails the test if there
        // is none.
        val link = Regex("href=\"([^\"]*)\"").find(pageUrl.readText())!!.groupValues[1]
        fun returnToApp() {
            // Resolving the link against the page's URL makes a relative href absolute.
            // shouldOverrideUrlLoading hands it to the activity's web view client as if the page
            // had navigated there.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, URL(pageUrl, link).toString())
        }
        // Unpaid (the provider's answer): the payment stays open, its countdown in the urgent colours
        returnToApp()
        val countdown = driver.view<TextView>(R.id.activity_webview_payment_upsell_webview_countdown_display)
        val urgent = ContextCompat.getColor(driver.current, R.color.colorErrorPlus1)
        // The countdown turning colorErrorPlus1 marks the unpaid answer, while the payment screen
        // stays in front.
        expect(driver, 10) { it is UpsellPaymentWebviewActivity && countdown.currentTextColor == urgent }
        assertTrue(countdown.text.toString(), countdown.text.startsWith("Time left to pay: 14:"))

        // From here the provider answers paid, so the next return is treated as paid.
        PaymentProvider.paid = { true }
        returnToApp()
        // Its title tells the booking as the backend recorded it, confirmed once paid
        expect(driver, 20) { it is UpsellSuccessDetailsActivity && "Your stay is booked" in driver.texts() }
        // The name comes from the personal details typed in reviewStay.
        assertTrue(driver.texts().toString(), "Ada Lovelace" in driver.texts())
    }

    /** The stay chosen on the Plus activity, through the upsell details and billing, to its review. */
    private fun reviewStay() {
        driver.logIn().launch()
        expect(driver, 30) { it is HomepageActivity && "Weekend Getaways" in driver.texts() }
        // The stay chosen on the Plus activity (three nights from Tuesday, two of them extra), as its screen keeps it
        val stay = Price2(BigDecimal("178.00"), "EUR")
        // The checkout is saved straight into Koin's BookingCheckoutRepository instead of being
        // built on the Plus activity screen. Its dates span tuesday to tuesday plus three, which
        // matches one included night plus two extra. The upsell screens that follow start from
        // this saved checkout.
        getKoin().get<BookingCheckoutRepository>().saveCheckoutDetails(CheckoutDetailsData(
            ActivityListing.SelectedActivity("5001", "7001", "1001", "Lakeside Inn", ActivityListing.Provider("Lakeside Inn", "Lakeside Inn", null),
                "2", 2, listOf(ActivityListing.ActivityItem("7001", emptyList(), false, null)), listOf(ActivityListing.Option(1f, false)),
                ActivityListing.Availability(emptyList()), emptyList(), stay, ActivityListing.Product("1001", "1001"),
                ActivityListing.ContactDetails(null, null, null), emptyList()),
            MapActivity("100000006"), FormData(), SearchDates(tuesday, tuesday.plusDays(3)), totalPrice = stay, includedNights = 1, extraNights = 2))
        // The personal details screen is started with no extras; the saved checkout carries the
        // stay.
        driver.current.startActivity(Intent(driver.current, UpsellPersonalDetailsActivity::class.java))
        expect(driver, 10) { it is UpsellPersonalDetailsActivity }

        driver.type(R.id.form_personal_details_first_name_input, "Ada")
        driver.type(R.id.form_personal_details_last_name_input, "Lovelace")
        driver.type(R.id.form_personal_details_email_input, "demo@example.com")
        // The phone country is set on the picker directly rather than chosen through its dialog.
        driver.view<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input).setCountryForNameCode("FR")
        driver.type(R.id.form_personal_details_phone_input, "612345678")
        driver.click(R.id.upsell_personal_details_terms_toggle)
        driver.click(R.id.upsell_activity_details_stay_button)
        expect(driver, 10) { it is UpsellBillingDetailsActivity }

        // A required field left empty shows its error, and the form cannot go on
        driver.type(R.id.upsell_billing_details_first_name_input, "Ada")
        driver.type(R.id.upsell_billing_details_last_name_input, "Lovelace")
        driver.type(R.id.upsell_billing_details_address1_input, "12 Quai du Lac")
        driver.type(R.id.upsell_billing_details_postal_code_input, "1820")
        // Focus goes into the empty city field and then leaves it, which raises the city's error.
        driver.view<View>(R.id.upsell_billing_details_city_input).requestFocus()
        driver.view<View>(R.id.upsell_billing_details_postal_code_input).requestFocus()
        driver.idle(1)
        assertEquals("This field is mandatory", driver.view<TextInputLayout>(R.id.upsell_billing_details_city_layout).error?.toString())
        // While the city is empty, the continue button is disabled.
        assertFalse(driver.view<View>(R.id.upsell_activity_details_stay_button).isEnabled)
        driver.type(R.id.upsell_billing_details_city_input, "Montreux")
        // Typing the city clears its error.
        assertTrue(driver.view<TextInputLayout>(R.id.upsell_billing_details_city_layout).error.isNullOrEmpty())
        // A country chosen in the picker keeps its label, with no error under it
        driver.click(R.id.upsell_billing_details_selection_text)
        // The first RecyclerView under the country dialog's decor view is its list. The first
        // TextView of its first row is clicked.
        val countries = views(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)
            .filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first()
        views(countries.getChildAt(0)).filterIsInstance<TextView>().first().performClick()
        driver.idle(1)
        assertEquals("Country", driver.view<TextView>(R.id.upsell_billing_details_select_country).text.toString())
        assertEquals("", driver.view<TextView>(R.id.upsell_billing_details_select_country_error).text.toString())
        driver.click(R.id.upsell_activity_details_stay_button)
        // Reaching the review screen with the typed name shows that both forms were accepted.
        expect(driver, 10) { it is UpsellReviewDetailsActivity && "Ada Lovelace" in driver.texts() }
    }

    /** Hands the result of the finished search screen to the refined search that asked for it. */
    private fun returnResult() {
        val search = driver.current
        // Finishing means the search screen has already set its result.
        expect(driver, 10) { search.isFinishing }
        // Removing the search screen from the driver's screens makes current the refined search
        // again.
        driver.screens.remove(search)
        val refineSearch = driver.current
        // A result other than RESULT_OK fails here, before it is delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The finished screen is paused, its result is delivered to the caller, and then the
        // caller resumes. This follows the order Android uses when a result comes back.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(search)
            shadowOf(refineSearch).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
            callActivityOnResume(refineSearch)
        }
        // Idling lets the refined search react to the delivered result.
        driver.idle(1)
    }

    /**
     * The day is read by reflection from CalendarDayView's private date field. A null result means
     * the day is not rendered yet, which the callers wait on.
     */
    private fun dayView(date: LocalDate): CalendarDayView? = views(driver.current.window.decorView).filterIsInstance<CalendarDayView>()
        .firstOrNull { CalendarDayView::class.java.getDeclaredField("date").apply { isAccessible = true }.get(it) == date }

    /**
     * Walks depth first, listing each group before its children. A leaf yields only itself, so the
     * result is never empty.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * Only shown TextViews count, so hidden texts are left out. Subclasses such as buttons count
     * too.
     */
    private fun texts(view: View) = views(view).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }
}
