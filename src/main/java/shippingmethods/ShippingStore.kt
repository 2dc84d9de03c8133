/*
 * Holds the shipping step's state as LiveData. The state moves from Idle to Ready, then Loading,
 * then Loaded, or back to Idle when the fetch fails. start marks the step ready.
 * loadShippingMethods fetches the product's methods and pairs each one with its fee and with
 * whether the order summary already chose it.
 */
package shippingmethods

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.StepPresenter
import kotlinx.coroutines.launch
import model.Product
import shop.ShopApi
import viewstate.BaseViewState

sealed class State : BaseViewState {
    object Idle : State()
    object Ready : State()
    object Loading : State()
    data class Loaded(val countryCodes: List<String>, val shippingMethods: List<ShippingStore.ShippingMethodItem>) : State()
}

/**
 * The shipping step's methods: once the step is ready, those that can deliver the product, with
 * the one already chosen selected.
 */
class ShippingStore(private val api: ShopApi, private val logger: Logger) : ViewModel(), StepPresenter<State> {

    /** A method; [fee] is what it adds to the order (null when it is free). */
    data class ShippingMethodItem(val method: ShippingDTO, val fee: ShippingDTO?, val selected: Boolean)

    /**
     * The state starts at Idle. Only ShippingStore writes it; screens read it through state.
     */
    private val mutableState = MutableLiveData<State>(State.Idle)
    override val state: LiveData<State> get() = mutableState

    override fun start() {
        // Only Idle moves to Ready, so a repeated start during or after loading leaves the state
        // untouched.
        if (mutableState.value == State.Idle) mutableState.value = State.Ready
    }

    fun loadShippingMethods(product: Product, orderSummary: OrderSummary) {
        // This is set before the launch, so observers see Loading at once.
        mutableState.value = State.Loading
        viewModelScope.launch {
            mutableState.value = try {
                val methods = api.shippingMethods(product.id)
                State.Loaded(methods.countries, methods.methods.map {
                    // The fee is the method itself when its amount is above zero, so a method
                    // priced 0 gets a null fee. A method is selected when its id equals the id of
                    // the order's chosen shipping method.
                    ShippingMethodItem(it, it.takeIf { method -> method.price.amount > 0 }, it.id == orderSummary.shippingMethod?.id)
                })
            } catch (error: Exception) {
                logger.e("ShippingStore", "shipping methods of ${product.id}", error)
                // A failed fetch is logged and returns the state to Idle, so a later start moves
                // the step to Ready again.
                State.Idle
            }
        }
    }
}
