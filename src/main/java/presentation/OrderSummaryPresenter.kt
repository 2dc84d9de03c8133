/*
 * Drives the checkout's summary step through one LiveData of OrderSummaryState. start moves Idle
 * to Loaded, onSummaryLoaded publishes the summary rows, onPromoCodeInput checks a code with the
 * shop API, and onPlaceOrder chooses the card payment. Each new state replaces the previous one,
 * so an observer sees only the latest. SummaryItem lists the rows in the order they are drawn,
 * ending with the pay button.
 */
package presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.StepPresenter
import com.norvino.smartboxbeneficiary.api.model.Price
import common.ApiResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import model.PaymentMethod
import model.Product
import order.OrderIntent
import promocode.PromoCodeInfo
import shop.ShopApi
import viewstate.BaseViewState

/**
 * The summary step: its rows, a promo code applied or refused, and the payment chosen to place
 * the order with.
 */
sealed class OrderSummaryState : BaseViewState {
    object Idle : OrderSummaryState()
    object Loading : OrderSummaryState()
    object Loaded : OrderSummaryState()
    data class ItemsReady(val items: List<SummaryItem>) : OrderSummaryState()
    data class PromoCodeApplied(val promoCodeInfo: PromoCodeInfo) : OrderSummaryState()
    object PromoCodeRemoved : OrderSummaryState()
    object InvalidPromoCode : OrderSummaryState()
    object Error : OrderSummaryState()
    data class OrderPlacing(val isPlacing: Boolean) : OrderSummaryState()
    data class PaymentMethodSelected(val payment: OrderIntent, private val summary: OrderSummary) : OrderSummaryState() {
        /** An order can be paid once it has its product, shipping and buyer. */
        fun isValid() = summary.product != null && summary.hasShippingMethod() && summary.customerDetails != null
    }
}

/** A row of the summary. */
sealed class SummaryItem {
    data class Line(val label: String, val price: Price) : SummaryItem()
    data class PromoCode(val info: PromoCodeInfo?) : SummaryItem()
    data class Total(val price: Price) : SummaryItem()
    object Pay : SummaryItem()
}

class OrderSummaryPresenter(private val api: ShopApi) : StepPresenter<OrderSummaryState> {

    private val mutableState = MutableLiveData<OrderSummaryState>(OrderSummaryState.Idle)
    override val state: LiveData<OrderSummaryState> get() = mutableState
    private val scope = MainScope()

    override fun start() {
        // Only the first start moves Idle to Loaded. Once any other state has been set, a later
        // start leaves the state unchanged.
        if (mutableState.value == OrderSummaryState.Idle) mutableState.value = OrderSummaryState.Loaded
    }

    /** The rows of [order]: its items, shipping, promo code, total and the payment button. */
    fun onSummaryLoaded(order: OrderSummary, product: Product, price: Price) {
        val shipping = order.shippingMethod
        // listOfNotNull drops the items line when the order has no items price and the shipping
        // line when it has no shipping method. The promo row is always present, with null info
        // when no code is applied. For example, 2 of a product titled Spa gives the label "2 ×
        // Spa".
        val items = listOfNotNull(
            order.itemsPrice?.let { SummaryItem.Line("${order.quantity} × ${product.title}", it) },
            shipping?.let { SummaryItem.Line(it.name, it.price) },
            SummaryItem.PromoCode(order.promoCodeInfo),
            SummaryItem.Total(price),
            SummaryItem.Pay
        )
        mutableState.value = OrderSummaryState.ItemsReady(items)
    }

    fun onPromoCodeInput(product: Product, orderSummary: OrderSummary, code: String) {
        // Loading is set at once on the caller's thread, and the result later replaces it from
        // MainScope, which runs on the main thread. Every error result, whether from the network
        // or a refused code, reads as InvalidPromoCode.
        mutableState.value = OrderSummaryState.Loading
        scope.launch {
            mutableState.value = when (val result = api.applyPromoCode(code, product.id, orderSummary.quantity)) {
                is ApiResult.Success -> OrderSummaryState.PromoCodeApplied(result.data)
                is ApiResult.Error -> OrderSummaryState.InvalidPromoCode
            }
        }
    }

    /** Pays [price] for [order] by card, the method that every device offers. */
    fun onPlaceOrder(order: OrderSummary, price: Price) {
        // OrderPlacing(false) is set and then replaced straight away, so an observer may never see
        // it. A price above 0 selects the card, and a price of 0 or less gives Error.
        mutableState.value = OrderSummaryState.OrderPlacing(false)
        mutableState.value = if (price.amount > 0) OrderSummaryState.PaymentMethodSelected(OrderIntent(PaymentMethod.Card), order)
        else OrderSummaryState.Error
    }
}
