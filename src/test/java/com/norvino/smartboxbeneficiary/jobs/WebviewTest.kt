package com.norvino.smartboxbeneficiary.jobs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.webview.activities.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** J64: the web view, as the exchange of a box (box options) opens it, and its result. */
@RunWith(RobolectricTestRunner::class)
class WebviewTest {

    @get:Rule
    val driver = AppDriver()

    private val webView get() = driver.view<WebView>(R.id.webview_id)

    /** Opens the exchange page of the box "Adventure Days" and lets the web login redirect to it. */
    private fun openExchange(): Activity {
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity && "Adventure Days" in driver.texts() })
        clickInRow("Adventure Days", R.id.rv_box_active_more_image)
        assertTrue(driver.runUntil(20) { it is BoxOptionsActivity })
        val boxOptions = driver.current
        // The web view's loading indicator loops for ever; with frames paused, it runs only while
        // the test lets time pass (else each frame brings the next at once and the looper never idles).
        ShadowChoreographer.setPaused(true)
        driver.click(R.id.box_options_exchange_layout)
        assertTrue(driver.runUntil(5) { it is WebviewActivity })
        navigateTo("https://web.norvino.example/account")
        return boxOptions
    }

    /** The page navigates to [url], as a link or a redirect does. */
    private fun navigateTo(url: String) {
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        driver.idle(1)
    }

    /** Hands the web view's result back to [caller], as Android does when the web view finishes. */
    private fun returnTo(caller: Activity) {
        val webview = driver.current
        assertTrue(webview.isFinishing)
        shadowOf(caller).receiveResult(webview.intent, shadowOf(webview).resultCode, shadowOf(webview).resultIntent)
        driver.idle(1)
    }

    @Test
    fun `the exchange page opens signed in, and a finished exchange closes the box`() {
        val boxOptions = openExchange()
        val boxId = mainStore.state.boxes.currentBoxId!!
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.contains("/web/exchange/"))

        navigateTo("https://web.norvino.example/fr/exchange/success")
        driver.click(R.id.webview_button_close)
        returnTo(boxOptions)

        assertTrue(driver.runUntil(10) { it is HomepageActivity && it != boxOptions })
        assertEquals(Box.Status.REFUNDED, mainStore.state.boxes.boxes[boxId]?.status)
    }

    @Test
    fun `a cancelled exchange goes back home and keeps the box`() {
        val boxOptions = openExchange()
        val boxId = mainStore.state.boxes.currentBoxId!!

        navigateTo("https://web.norvino.example/fr/exchange/cancel")
        returnTo(boxOptions)

        assertTrue(driver.runUntil(10) { it is HomepageActivity && it != boxOptions })
        assertNotEquals(Box.Status.REFUNDED, mainStore.state.boxes.boxes[boxId]?.status)
    }

    @Test
    fun `back walks the page history before it closes the web view`() {
        openExchange()
        shadowOf(webView).pushEntryToHistory("https://web.norvino.example/fr/exchange/step-1")
        shadowOf(webView).pushEntryToHistory("https://web.norvino.example/fr/exchange/step-2")

        driver.current.onBackPressed()
        assertEquals(false, driver.current.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    /** Clicks the view [id] inside the list row that shows [text]. */
    private fun clickInRow(text: String, id: Int) {
        var view: View = find(driver.current.window.decorView, text) ?: error("No \"$text\" in ${driver.texts()}")
        while (view.parent !is RecyclerView) view = view.parent as View
        view.findViewById<View>(id).performClick()
        driver.idle(1)
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
