package checkoutmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsInfo
import com.norvino.smartboxbeneficiary.api.model.Price
import kf.StatePersistence
import model.Product
import promocode.PromoCodeInfo
import viewstate.BaseViewState

/**
 * The checkout's state: gathering the order ([FormField]) until it is placed ([Done]).
 */
sealed class CustomerDetailsViewModel : BaseViewState {
    object FormField : CustomerDetailsViewModel()
    object Done : CustomerDetailsViewModel()
}

/**
 * Holds the order that the checkout's steps gather ([getOrderSummary]) and what it costs.
 */
class CheckOutViewModel : ViewModel(), StatePersistence<CustomerDetailsViewModel> {

    private val summary = OrderSummary()
    private val mutableState = MutableLiveData<CustomerDetailsViewModel>(CustomerDetailsViewModel.FormField)
    override val state: LiveData<CustomerDetailsViewModel> get() = mutableState

    /** What the payment step shows: the payment method's title and, for a card, its number. */
    var titleText: String? = null
        private set
    var statusText: String? = null
        private set

    fun setProduct(product: Product) {
        summary.product = product
    }

    fun getOrderSummary(): OrderSummary = summary

    fun setAvailableCountryCodes(availableCountryCodes: List<String>) {
        summary.availableCountryCodes = availableCountryCodes
    }

    fun setCustomerDetails(customerDetailsInfo: CustomerDetailsInfo) {
        summary.customerDetails = customerDetailsInfo
    }

    fun setStatusText(status: String?) {
        statusText = status
    }

    fun setTitleText(title: String?) {
        titleText = title
    }

    /** The order's total; nothing to pay until a priced product is there. */
    fun getPrice(): Price = summary.price ?: Price(0f, "")

    fun setPromoCodeInfo(promoCodeInfo: PromoCodeInfo) {
        summary.promoCodeInfo = promoCodeInfo
    }

    fun setShippingMethod(shippingMethod: ShippingDTO, fee: ShippingDTO?) {
        summary.setShippingMethod(shippingMethod, fee)
    }

    /** Drops the promo code, so that the order is priced afresh. */
    fun refresh() {
        summary.promoCodeInfo = null
    }

    /** The order is placed: the checkout is done. */
    fun setDone() {
        mutableState.value = CustomerDetailsViewModel.Done
    }

    override fun save(outState: Bundle) {
        outState.putParcelable(CUSTOMER_DETAILS, summary.customerDetails)
    }

    override fun restore(savedState: Bundle) {
        savedState.getParcelable<CustomerDetailsInfo>(CUSTOMER_DETAILS)?.let { summary.customerDetails = it }
    }

    fun restoreState(savedState: Bundle) = restore(savedState)

    private companion object {
        const val CUSTOMER_DETAILS = "CheckOutViewModel.customerDetails"
    }
}
