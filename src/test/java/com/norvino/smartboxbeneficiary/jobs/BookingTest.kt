/*
 * Robolectric tests that drive the app through AppDriver from login to a booking of an activity in
 * the box "Weekend Getaways". Each test calls openActivity, presses the main button to open the
 * calendar and picks a day with chooseDate, then presses the same button again to reach the
 * personal details, fills them with fillPersonalDetails and checks the review and summary screens.
 * Calendar days are found by walking the current window's view tree (views) for CalendarDayView
 * and reading each one's private date field by reflection (date). That order of calls is needed
 * because the first click of the button opens the calendar, while the click after a date is
 * selected moves on to the booking. One test books the same voucher directly through VoucherApi
 * before the app sends its own request, so the backend refuses the app's booking.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.hbb20.CountryCodePicker
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.Customer
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.PartnerRedeem
import com.norvino.smartboxbeneficiary.api.model.VoucherBookable
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.activities.BookingPersonalDetailsActivity
import com.norvino.smartboxbeneficiary.views.bookingreview.activities.BookingReviewActivity
import com.norvino.smartboxbeneficiary.views.bookingsummary.activities.BookingSummaryActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/** J35-J36, J44: checking the availability of an included activity and booking it in the app. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {

    /**
     * The rule hands each test a fresh driver whose callback prints every value it receives to
     * standard output.
     */
    @get:Rule
    val driver = AppDriver { println(it) }

    @Test
    fun `checking availability shows the calendar, where only an open day makes the activity bookable`() {
        // Lakeside Inn books instantly, and its calendar shows closed Mondays that the test relies
        // on.
        openActivity("Lakeside Inn")
        // The first click of the main button opens the date picker, which must show the text
        // "Confirmed".
        driver.click(R.id.activity_details_cta_button)
        assertTrue(driver.texts().toString(), "Confirmed" in driver.texts())

        // The inn is closed on Mondays: such a day is not taken
        dayView { it.dayOfWeek == DayOfWeek.MONDAY && it.isAfter(LocalDate.now()) }.performClick()
        // The driver idles after the day click so the click is handled before the select button is
        // pressed, in the same order chooseDate uses.
        driver.idle(1)
        driver.click(R.id.activities_detail_date_picker_select_date_button)
        // A closed day leaves the button at "Check availability", so no experience can be selected
        // yet.
        assertTrue(driver.texts().toString(), "Check availability" in driver.texts() && "Select this experience" !in driver.texts())

        // The button is clicked again to reopen the calendar, and this time a day on which both
        // partners are open is chosen.
        driver.click(R.id.activity_details_cta_button)
        val date = chooseDate()

        // The offer must name the chosen day: for a date on the 14th, some text must start with
        // "Instant booking on ", contain "14" and end with the confirmation sentence.
        assertTrue(driver.texts().toString(), "Select this experience" in driver.texts() && driver.texts().any {
            it.startsWith("Instant booking on ") && "${date.dayOfMonth}" in it && it.endsWith(": your booking is confirmed at once.")
        })
    }

    @Test
    fun `an instant booking is confirmed, then the push prompt leads to the notification settings`() {
        // Notifications are off for the app, and the device has a settings app
        val application = ApplicationProvider.getApplicationContext<Application>()
        // With notifications off, the summary screen is expected to show the push prompt checked
        // further down.
        shadowOf(application.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The intent names this app's package in its data, so the resolve info registered for it
        // lets the shadow package manager find an activity when the settings button starts it.
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", application.packageName, null))
        shadowOf(application.packageManager).addResolveInfoForIntent(settings,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppInfo" } })
        openActivity("Lakeside Inn")
        driver.click(R.id.activity_details_cta_button)
        chooseDate()
        driver.click(R.id.activity_details_cta_button)
        // After a date is chosen, the same button leads on to the personal details form.
        assertTrue(driver.runUntil(10) { it is BookingPersonalDetailsActivity })

        fillPersonalDetails()
        driver.click(R.id.booking_personal_details_continue_button)
        // The review screen must show the name typed in fillPersonalDetails before the request is
        // sent.
        assertTrue(driver.runUntil(10) { it is BookingReviewActivity && "Anne Martin" in driver.texts() })
        driver.click(R.id.booking_review_request_booking_button)

        // An instant booking ends on the summary as "Booking confirmed" with the customer's name.
        assertTrue(driver.texts().toString(), driver.runUntil(10) {
            it is BookingSummaryActivity && driver.texts().containsAll(listOf("Booking confirmed", "Anne Martin"))
        })
        // single() fails unless exactly one DialogFragment is attached to the summary activity, so
        // the push prompt must be the only one.
        val prompt = (driver.current as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // The prompt's texts are read from its own dialog window through the private texts helper.
        assertTrue(texts(prompt.dialog!!.window!!.decorView).contains("Turn on notifications to get news of your booking."))
        prompt.dialog!!.findViewById<View>(R.id.push_notification_settings_button).performClick()
        driver.idle(1)
        // nextStartedActivity takes the latest intent the application started, which must open the
        // app's details in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(application).nextStartedActivity.action)
    }

    @Test
    fun `a booking with a partner who confirms by hand stays pending`() {
        // Vineyard Lodge is the partner that confirms bookings by hand, so its review and summary
        // texts differ from the inn's.
        openActivity("Vineyard Lodge")
        driver.click(R.id.activity_details_cta_button)
        chooseDate()
        driver.click(R.id.activity_details_cta_button)
        assertTrue(driver.runUntil(10) { it is BookingPersonalDetailsActivity })
        // The phone number's country starts on the user's
        assertEquals(LanguageManager.location,
            driver.view<CountryCodePicker>(R.id.booking_personal_details_phone_country_code_input).selectedCountryNameCode)
        // The preselected country is checked before fillPersonalDetails switches it to FR.
        fillPersonalDetails()
        driver.click(R.id.booking_personal_details_continue_button)
        assertTrue(driver.runUntil(10) { it is BookingReviewActivity })
        // The review screen warns of the manual confirmation before the booking is requested.
        assertTrue(driver.texts().toString(), "Your booking must be confirmed by the partner." in driver.texts())

        driver.click(R.id.booking_review_request_booking_button)

        // The summary reads "Booking requested" instead of "Booking confirmed".
        assertTrue(driver.texts().toString(), driver.runUntil(10) { it is BookingSummaryActivity && "Booking requested" in driver.texts() })
    }

    @Test
    fun `a booking that the backend refuses shows its reason`() {
        openActivity("Lakeside Inn")
        driver.click(R.id.activity_details_cta_button)
        val date = chooseDate()
        driver.click(R.id.activity_details_cta_button)
        assertTrue(driver.runUntil(10) { it is BookingPersonalDetailsActivity })
        fillPersonalDetails()
        driver.click(R.id.booking_personal_details_continue_button)
        assertTrue(driver.runUntil(10) { it is BookingReviewActivity })
        // Meanwhile the same voucher (the seed's 100000006) books that night of the inn elsewhere
        var booked = false
        // The booking goes to the endpoint the current screen uses, for the same date the app will
        // ask for, so the app's request later collides with it.
        VoucherApi(EndpointProvider.getEndpoint(driver.current)).performBookingAsync(VoucherBookable(ExperienceRedeem("7001"),
            PartnerRedeem("301"), date, "100000006", 1, true, Customer("Anne", "Martin", "demo@example.com", "+33612345678")))
            .subscribe { booked = true }
        // The app's request is sent only after the direct booking has answered, so the backend
        // handles the two bookings in a fixed order.
        assertTrue(driver.runUntil(5) { booked })

        driver.click(R.id.booking_review_request_booking_button)

        // The refusal shows in a dialog, so dialogTexts is read instead of the screen's texts.
        assertTrue(driver.dialogTexts().toString(), driver.runUntil(10) { "This voucher has already been used." in driver.dialogTexts() })
    }

    @Test
    fun `an invalid e-mail address is shown as an error and the details cannot be sent`() {
        openActivity("Lakeside Inn")
        driver.click(R.id.activity_details_cta_button)
        chooseDate()
        driver.click(R.id.activity_details_cta_button)
        assertTrue(driver.runUntil(10) { it is BookingPersonalDetailsActivity })
        fillPersonalDetails()

        // Focus is moved into the e-mail field before typing and away from it afterwards, and the
        // error is only checked after that change of focus and an idle.
        driver.view<View>(R.id.booking_personal_details_email_input).requestFocus()
        driver.type(R.id.booking_personal_details_email_input, "anne.martin@")
        driver.view<View>(R.id.booking_personal_details_first_name_input).requestFocus()
        driver.idle(1)

        assertTrue(driver.texts().toString(), "Please enter a valid email address" in driver.texts())
        // The continue button, enabled once the details were filled, is disabled again by the
        // invalid address.
        assertFalse(driver.view<View>(R.id.booking_personal_details_continue_button).isEnabled)
    }

    /** Logs in and opens [activity] of the box "Weekend Getaways", until its main button shows. */
    private fun openActivity(activity: String) {
        // logIn returns the driver, so launch starts the app already logged in.
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Weekend Getaways" in driver.texts() })
        driver.clickText("Weekend Getaways")
        assertTrue(driver.runUntil(20) { it is BoxDetailsActivity && activity in driver.texts() })
        driver.clickText(activity)
        // The activity page counts as open once its main button reads "Check availability".
        assertTrue(driver.texts().toString(), driver.runUntil(20) { it is ActivityDetailActivity && "Check availability" in driver.texts() })
    }

    /**
     * Chooses the first day after tomorrow in the open calendar on which neither seeded partner is
     * closed (Lakeside Inn on Mondays, Vineyard Lodge on Sundays); returns it.
     */
    private fun chooseDate(): LocalDate {
        // The day must be strictly after tomorrow and neither a Monday nor a Sunday: if today is a
        // Friday, the Sunday and the Monday are skipped and the first matching view is the
        // Tuesday's.
        val day = dayView { it.isAfter(LocalDate.now().plusDays(1)) && it.dayOfWeek != DayOfWeek.MONDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
        day.performClick()
        driver.idle(1)
        driver.click(R.id.activities_detail_date_picker_select_date_button)
        // The !! cannot fail here, because dayView only returns views whose date is non-null.
        return date(day)!!
    }

    /**
     * Fills every required field and ticks the terms, then asserts that this is enough to enable
     * the continue button.
     */
    private fun fillPersonalDetails() {
        driver.type(R.id.booking_personal_details_first_name_input, "Anne")
        driver.type(R.id.booking_personal_details_last_name_input, "Martin")
        driver.view<CountryCodePicker>(R.id.booking_personal_details_phone_country_code_input).setCountryForNameCode("FR")
        driver.type(R.id.booking_personal_details_phone_input, "612345678")
        driver.click(R.id.booking_personal_details_checkbox_terms)
        assertTrue(driver.view<View>(R.id.booking_personal_details_continue_button).isEnabled)
    }

    /**
     * A day view whose date is null gives null from let, which is not true, so that view is
     * skipped; if no view matches, first throws NoSuchElementException.
     */
    private fun dayView(matches: (LocalDate) -> Boolean): View =
        views(driver.current.window.decorView).filterIsInstance<CalendarDayView>().first { day -> date(day)?.let(matches) == true }

    /**
     * Reads the private field named "date" by reflection, so renaming that field in
     * CalendarDayView breaks these tests; the result is null for views without a date.
     */
    private fun date(day: View) = CalendarDayView::class.java.getDeclaredField("date").apply { isAccessible = true }.get(day) as LocalDate?

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * Only TextViews that are shown count, in the pre-order of views, where each group comes
     * before its children.
     */
    private fun texts(view: View) = views(view).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

}
