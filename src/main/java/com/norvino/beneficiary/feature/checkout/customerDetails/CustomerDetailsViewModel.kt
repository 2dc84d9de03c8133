package com.norvino.beneficiary.feature.checkout.customerDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.checkout.CheckoutApi
import app.checkout.LocaleProvider
import app.checkout.LocaleRepository
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.StepPresenter
import common.ApiResult
import customer.CustomerInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import state.CustomerDetailsState
import user.UserAddress
import java.util.Locale

/**
 * The buyer's details step: finds the details that the account left, offers the countries the
 * shop delivers to, and checks what the buyer typed.
 */
class CustomerDetailsViewModel(
    private val api: CheckoutApi,
    private val localeRepository: LocaleRepository,
    private val localeProvider: LocaleProvider
) : StepPresenter<CustomerDetailsState> {

    enum class FormField { EMAIL }

    private val mutableState = MutableLiveData<CustomerDetailsState>()
    override val state: LiveData<CustomerDetailsState> get() = mutableState
    private val scope = MainScope()
    private var cartItems: List<OrderSummary.CartItem> = emptyList()
    private var started = false

    private val locale: Locale
        get() = localeProvider.currentLocale() ?: Locale.getDefault()

    fun setCartItems(items: List<OrderSummary.CartItem>) {
        cartItems = items
    }

    /** Loads the account's details once; a buyer without an account has none. */
    override fun start() {
        if (started) return
        started = true
        scope.launch {
            val address = (api.fetchCustomerInfo() as? ApiResult.Success)?.data?.let { UserAddress(it.email, it) }
            mutableState.value = CustomerDetailsState.AddressLoaded(locale, address)
        }
    }

    /** The countries each form offers: those the shop delivers to. */
    fun shippingFormConfigurations(): Flow<List<Locale>> = flow {
        val codes = (api.fetchCheckoutConfig() as? ApiResult.Success)?.data?.countries.orEmpty()
        emit((localeRepository.getLocalesByCodes(codes) as? ApiResult.Success)?.data.orEmpty())
    }

    fun billingFormConfigurations(): Flow<List<Locale>> = shippingFormConfigurations()

    /**
     * Clears the errors shown, then finds those of [info]: valid details are kept with the
     * account (when there is one) for the next order.
     */
    fun validate(info: CustomerDetailsInfo) {
        mutableState.value = CustomerDetailsState.ClearErrors
        val errors = listOfNotNull(FormField.EMAIL.takeUnless { CustomerDetailsValidator.isValidEmail(info.email) })
        val shippingErrors = info.shippingFormInfo?.let(CustomerDetailsValidator::validate).orEmpty()
        val billingErrors = info.billingFormInfo?.takeUnless { info.shippingIsSameAddress }?.let(CustomerDetailsValidator::validate).orEmpty()
        if (errors.isNotEmpty() || shippingErrors.isNotEmpty() || billingErrors.isNotEmpty()) {
            mutableState.value = CustomerDetailsState.Invalid(errors, shippingErrors, billingErrors)
            return
        }
        mutableState.value = CustomerDetailsState.Valid(info)
        val form = info.shippingFormInfo ?: info.billingFormInfo ?: return
        scope.launch {
            api.submitCustomerInfo(
                CustomerInfo(info.email, form.preferredTreatment, form.firstName, form.lastName, form.fullAddress, form.city,
                    form.postalCode, form.country?.country.orEmpty(), form.province, form.phoneNumber)
            )
        }
    }
}
