/*
 * Exercises shared views and helpers directly, without launching the app: CountryPickerAdapter
 * inside a real RecyclerView, EmptyStateView, ThumborImageUrlBuilder and PlaceholderUtils. Each
 * test builds its object from the application context, drives it the way a hosting screen would,
 * and checks the output. The @After hook stops Koin, so the next test's application can start it
 * again.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norvino.beneficiary.core.utils.ThumborImageUrlBuilder
import com.norvino.beneficiary.core.view.EmptyStateView
import com.norvino.smartboxbeneficiary.R
import countrypicker.CountryPickerAdapter
import countrypicker2.CountryItemClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import utils.PlaceholderUtils
import kotlin.math.roundToInt

/** The other versions' shared views and helpers, as the screens that host them use them. */
@RunWith(RobolectricTestRunner::class)
class CommonUiViewsTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** The next test's application starts Koin afresh. */
    @After
    fun stopApp() {
        stopKoin()
    }

    @Test
    fun aClickOnACountryRowReportsThatRow() {
        val adapter = CountryPickerAdapter()
        // test() attaches a recording observer to the click stream before any click happens, so
        // the later click is captured.
        val clicks = adapter.clickActions.test()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        adapter.submitItems(listOf("FR" to "France", "DE" to "Germany"))
        // A RecyclerView creates no child rows until it is measured and laid out. Exact 1000-pixel
        // specs leave room for both rows, so getChildAt(1) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)

        val row = list.getChildAt(1).findViewById<TextView>(R.id.country_picker_item_text)
        assertEquals("Germany", row.text.toString())
        row.performClick()

        // single() fails unless exactly one click was emitted. Position 1 is the second submitted
        // pair, Germany.
        assertEquals(1, (clicks.values().single() as CountryItemClick).position)
    }

    @Test
    fun emptyStateShowsWhatItIsGivenAndRunsItsAction() {
        var launched = false
        val view = EmptyStateView(context, null)
        // No message is passed, so the message view is expected to be gone while the title and the
        // action are visible.
        view.showState(title = "No products", actionLabel = R.string.update_update_button) { launched = true }

        val title = view.findViewById<TextView>(R.id.empty_state_title)
        val action = view.findViewById<TextView>(R.id.empty_state_action)
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals("No products", title.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty_state_message).visibility)
        assertEquals(context.getString(R.string.update_update_button), action.text.toString())
        action.performClick()
        assertTrue(launched)
    }

    @Test
    fun thumborSizeReplacesTheOneGivenOrIsAdded() {
        val builder = ThumborImageUrlBuilder()
        val density = context.resources.displayMetrics.density
        // The expected size is in pixels: each dimension is multiplied by the display density and
        // rounded. At density 2.0, for example, the size would be 200x100.
        val size = "${(100 * density).roundToInt()}x${(50 * density).roundToInt()}"

        // When a thumbor parameter is present, the expected result replaces it and keeps no
        // parameter after it. When there is none, the size is appended after the existing query.
        assertEquals("https://img.example/a.jpg?thumbor=$size",
            builder.buildThumborUrl("https://img.example/a.jpg?thumbor=10x10&w=1", 100, 50))
        assertEquals("https://img.example/a.jpg?w=1&thumbor=$size",
            builder.buildThumborUrl("https://img.example/a.jpg?w=1", 100, 50))
    }

    @Test
    fun placeholdersInOrderTakeOneValueEach() {
        // Each pair fills the next placeholder in order, and {d} and {D} both match the key d.
        // With only two pairs, the third placeholder is left as written.
        assertEquals("1 and 2, {d}",
            PlaceholderUtils.replacePlaceholdersInOrder("{d} and {D}, {d}", "d" to "1", "d" to "2"))
    }
}
