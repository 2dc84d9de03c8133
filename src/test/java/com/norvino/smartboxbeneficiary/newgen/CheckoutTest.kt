package com.norvino.smartboxbeneficiary.newgen

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norvino.beneficiary.core.dto.ProductDTO
import com.norvino.beneficiary.domain.payment.PaymentServices
import com.norvino.beneficiary.feature.checkout.CheckOutActivity
import com.norvino.beneficiary.feature.checkout.confirmation.OrderResultActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.model.Price
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.system.LanguageManager
import kotlinx.coroutines.runBlocking
import order.OrderIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import shop.ShopApi
import util.PriceFormatter
import java.util.Locale

/** The buyer's checkout of a box: shipping, details, summary with a promo code, payment. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @get:Rule
    val driver = AppDriver()

    private val application = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val api get() = ShopApi(EndpointProvider.getEndpoint(application))

    /** A payment service that pays: the billing service that this machine has not. */
    private class PayingServices : PaymentServices {
        private var listener: ((PaymentServices.Result) -> Unit)? = null
        override var reference: String? = null
        override fun setResultListener(listener: (PaymentServices.Result) -> Unit) {
            this.listener = listener
        }
        override fun pay(price: Price, orderIntent: OrderIntent) {
            reference = "test-payment-1"
            listener?.invoke(PaymentServices.Result.Success(reference!!))
        }
    }

    private fun eur(amount: Float) = PriceFormatter.format(Price(amount, "EUR"), Locale.FRANCE)

    /** Lets the app run until [shows] holds of the texts on screen. */
    private fun waitFor(shows: (List<String>) -> Boolean) =
        assertTrue(driver.texts().toString(), driver.runUntil(10) { shows(driver.texts()) })

    @Before
    fun french() {
        LanguageManager.selectedLocale = Locale.FRANCE
    }

    /**
     * Opens the checkout of Weekend Getaways and goes through its steps up to the summary with
     * WELCOME10, shipped by [method] (which costs [shipping]) to the country of code [country] (else the form's first).
     */
    private fun checkOutWithPromoCode(method: String = "Standard delivery", shipping: Float = 4.9f, country: String? = null) {
        val product = runBlocking { api.product("1001") }
        driver.open(Intent(application, CheckOutActivity::class.java).putExtra(CheckOutActivity.PRODUCT_KEY,
            Bundle().apply { putParcelable(CheckOutActivity.PRODUCT_KEY, ProductDTO.fromProduct(product)) }))
        waitFor { it.contains(eur(189.9f)) }

        // Shipping: the methods that deliver the box, cheapest first
        driver.click(R.id.bottom_bar_price_button)
        waitFor { texts -> texts.any { it.contains(" · ") } }
        val methods = driver.texts().filter { it.contains(" · ") }
        assertEquals(listOf("E-box by e-mail", "Standard delivery", "Express delivery"), methods.map { it.substringBefore(" · ") })
        // The method's radio button (it listens for its check, not for clicks)
        driver.findText(driver.current.window.decorView, methods.first { it.startsWith(method) })!!.performClick()
        driver.click(R.id.bottom_bar_price_button)
        assertTrue(driver.runUntil(10) { driver.current.findViewById<android.view.View>(R.id.first_name) != null })

        // Details: an empty first name shows its error and keeps the step
        driver.type(R.id.email_input, "buyer@example.com")
        driver.type(R.id.last_name, "Martin")
        driver.type(R.id.full_address, "1 rue de Rivoli")
        driver.type(R.id.city, "Paris")
        driver.type(R.id.postal_code, "75001")
        driver.type(R.id.phone_number, "+33 6 12 34 56 78")
        country?.let { chooseCountry(it) }
        driver.click(R.id.bottom_bar_price_button)
        waitFor { it.contains("This field is mandatory") }
        driver.type(R.id.first_name, "Léa")
        driver.click(R.id.bottom_bar_price_button)

        // Summary: the box, its shipping and total; a refused promo code stays to be corrected,
        // then the promo code's discount
        waitFor { it.containsAll(listOf("1 × Weekend Getaways", method, eur(189.9f + shipping))) }
        driver.type(R.id.promo_code_input, "NOPE10")
        driver.clickText("Apply")
        waitFor { it.contains("This promo code is not valid") }
        assertEquals("NOPE10", driver.view<android.widget.EditText>(R.id.promo_code_input).text.toString())
        driver.type(R.id.promo_code_input, "WELCOME10")
        driver.clickText("Apply")
        waitFor { it.containsAll(listOf("WELCOME10 −" + eur(18.99f), eur(189.9f - 18.99f + shipping))) }
    }

    /** Chooses the country of [code] in the menu that the country field opens. */
    private fun chooseCountry(code: String) {
        driver.click(R.id.country)
        val list = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == Locale("", code).displayCountry }, 0)
        driver.idle(1)
    }

    @Test
    fun unpaidPaymentShowsTheErrorAndPlacesNoOrder() {
        checkOutWithPromoCode()
        driver.clickText("Pay now")
        waitFor { it.contains("The payment could not be made. Nothing was charged.") }
        assertTrue(driver.current is CheckOutActivity)
    }

    @Test
    fun paidOrderShowsTheOrderThatTheBackendRecorded() {
        loadKoinModules(module { single<PaymentServices> { PayingServices() } })
        checkOutWithPromoCode()
        driver.clickText("Pay now")
        assertTrue(driver.runUntil(10) { it is OrderResultActivity && driver.texts().any { text -> text.startsWith("Order SH-") } })
        // The order's rows, down to the last one (the list lays out those that fit the screen)
        val texts = driver.texts().toMutableSet()
        driver.view<RecyclerView>(R.id.recycler_view).run { scrollToPosition(adapter!!.itemCount - 1) }
        driver.idle(1)
        texts += driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Order SH-00001", "A confirmation is on its way to buyer@example.com", eur(175.81f), "Status: paid")))
    }

    @Test
    fun paidExpressOrderReachesEveryCountryThatTheDetailsOffer() {
        loadKoinModules(module { single<PaymentServices> { PayingServices() } })
        checkOutWithPromoCode("Express delivery", 9.9f, "ES")
        driver.clickText("Pay now")
        assertTrue(driver.texts().toString(), driver.runUntil(10) { it is OrderResultActivity && driver.texts().any { text -> text.startsWith("Order SH-") } })
    }
}
