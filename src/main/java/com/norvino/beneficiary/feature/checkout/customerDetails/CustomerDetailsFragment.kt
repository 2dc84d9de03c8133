/*
 * Drives the checkout step that collects the customer's email and shipping and billing addresses,
 * drawing each address form as a child CustomerDetailsFormFragment found again by tag. The
 * presenter's states arrive through render: Default and AddressLoaded build the forms, Invalid
 * marks errors, and Valid saves the details on the host activity and opens the promo sheet.
 * onStepReady gathers the email, both forms and the checkboxes into one CustomerDetailsInfo and
 * passes it to presenter.validate. The host activity's orderSummary is the shared store: the forms
 * are prefilled from it, and onStop writes the current form contents back to it.
 */
package com.norvino.beneficiary.feature.checkout.customerDetails

import address.AddressService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import state.CustomerDetailsState
import events.UiEvent
import databinding.CustomerDetailsBinding
import com.google.android.material.textfield.TextInputEditText
import com.norvino.smartboxbeneficiary.R
import com.norvino.beneficiary.core.utils.hide
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.beneficiary.common_ui.utils.invisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.beneficiary.feature.checkout.BaseCheckOutStepFragment
import com.norvino.beneficiary.feature.checkout.CheckOutActivity
import com.norvino.beneficiary.feature.checkout.OrderSummary
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import user.UserAddress

class CustomerDetailsFragment : BaseCheckOutStepFragment<CustomerDetailsBinding, CustomerDetailsState>() {

    override val presenter: CustomerDetailsViewModel by inject()

    private val scrollView: NestedScrollView? by lazy { binding?.root }

    private val addressService: AddressService by inject()

    /**
     * Lazy, so it is worked out once, on first read, from the order summary as it is at that
     * moment. It is true when the saved details say shipping differs from billing, or when the
     * order carries delivery info.
     */
    private val formsReady: Boolean by lazy {
        checkOutActivity?.orderSummary?.getCustomerDetails()?.let { !it.shippingIsSameAddress } == true ||
            checkOutActivity?.orderSummary?.getOrderDetails()?.hasDeliveryInfo == true
    }

    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ) = CustomerDetailsBinding.inflate(layoutInflater, container, false)

    override val stepTitle: Int = R.string.customer_details_page_title

    override fun resolveEvent(state: CustomerDetailsState) = UiEvent.SHOP_CUSTOMER_DETAILS

    override fun render(state: CustomerDetailsState) {
        when (state) {
            is CustomerDetailsState.Default -> {
                // Default adds the billing form a second time only when formsReady holds;
                // updateForms may already have added one.
                updateForms(state.locale)
                if (formsReady)
                    createBillingDetailsForm(state.locale)
            }

            is CustomerDetailsState.AddressLoaded -> {
                updateForms(state.locale)
                bindAddress(state.cachedAddress)
                // The form setup runs only while the fragment is attached to the checkout
                // activity, because it needs the order summary.
                checkOutActivity?.orderSummary?.let { setupDefaultForm(state.locale, it) }
            }

            is CustomerDetailsState.Valid -> {
                checkOutActivity?.run {
                    val info = state.info

                    // Billing info is kept only when the same-address box is explicitly unchecked.
                    // A checked box, or a null binding, stores null, so the shipping info stands
                    // for both addresses.
                    val customerDetails = info.copy(
                        billingFormInfo = if (binding?.sameAddressCheckBox?.isChecked == false) {
                            state.info.billingFormInfo
                        } else null
                    )
                    setCustomerDetails(customerDetails)
                }
                checkOutActivity?.showPromoSheet()
            }

            is CustomerDetailsState.Invalid -> {
                setEmailError(state.errorFields)
                // The email flag is passed to both forms so they can react to an email error
                // alongside their own field errors.
                val hasEmailError = state.errorFields.contains(CustomerDetailsViewModel.FormField.EMAIL)
                shippingFormFragment()?.showFieldErrors(state.shippingErrorFields, hasEmailError)
                billingFormFragment()?.showFieldErrors(state.billingErrorFields, hasEmailError)
            }

            is CustomerDetailsState.ClearErrors -> {
                setupEmailFocusListener()
            }
        }
    }

    override fun onStepReady() {
        // If no shipping form is attached, as in the delivery-info layout, the billing form's info
        // is also sent as shipping info.
        val shippingFormInfo = shippingFormFragment()?.buildFormInfo() ?: billingFormFragment()?.buildFormInfo()
        binding?.root?.hideKeyboard()
        binding?.run {
            presenter.validate(
                CustomerDetailsInfo(
                    email = emailInput.text?.toString() ?: "",
                    shippingFormInfo = shippingFormInfo,
                    billingFormInfo = billingFormFragment()?.buildFormInfo(),
                    newsletter = shipToAddressCheckBox.isChecked,
                    shippingIsSameAddress = sameAddressCheckBox.isChecked
                )
            )
        }
    }

    private fun createBillingDetailsForm(locale: Locale) {
        binding?.billingFormContainer?.visibility = View.VISIBLE

        // Each value the configuration flow emits adds one more billing form under the same tag,
        // and billingFormFragment returns whichever the manager finds first.
        lifecycleScope.launch {
            presenter.billingFormConfigurations().collect { configurations ->
                try {
                    // True when saved billing info exists but its six fields are all null or
                    // empty, and null when there is no saved billing info. Either case prefills
                    // from the shipping info. For example, a saved billing entry with only empty
                    // strings gets the shipping address copied into it.
                    val shouldPrefillShippingForm =
                        checkOutActivity?.orderSummary?.getCustomerDetails()?.billingFormInfo?.run {
                            firstName.isNullOrEmpty() && lastName.isNullOrEmpty() && fullAddress.isNullOrEmpty() &&
                                city.isNullOrEmpty() && phoneNumber.isNullOrEmpty() && postalCode.isNullOrEmpty()
                        }

                    val billingFormInfo = when {
                        shouldPrefillShippingForm ?: true -> checkOutActivity?.orderSummary?.getCustomerDetails()?.shippingFormInfo
                        else -> checkOutActivity?.orderSummary?.getCustomerDetails()?.billingFormInfo
                    }

                    // The container id falls back to -1 when the binding is gone.
                    childFragmentManager
                        .beginTransaction()
                        .add(
                            binding?.billingFormContainer?.id ?: -1,
                            CustomerDetailsFormFragment.newInstance(configurations, selectedLocale = locale)
                                .apply {
                                    setFormInfo(billingFormInfo)
                                },
                            BILLING_FORM_TAG
                        )
                        .setReorderingAllowed(true)
                        .commit()
                } catch (_: CancellationException) {
                }
            }
        }
    }

    private fun billingFormFragment() = childFragmentManager.findFragmentByTag(BILLING_FORM_TAG) as? CustomerDetailsFormFragment

    private fun shippingFormFragment() = childFragmentManager.findFragmentByTag(SHIPPING_FORM_TAG) as? CustomerDetailsFormFragment

    private fun updateForms(locale: Locale) {
        checkOutActivity?.enableBottomBarActions()
        val summary = checkOutActivity?.orderSummary
        // The summary parameter of hasBillingInfo is ignored; the check reads the activity's
        // summary again.
        val showForm = checkOutActivity != null && summary != null && hasBillingInfo(summary)

        // Saved billing info means the customer had chosen a separate billing address, so that
        // form is restored and the same-address box is unchecked.
        if (showForm) {
            createBillingDetailsForm(locale)
            binding?.sameAddressCheckBox?.isChecked = false
            binding?.billingFormContainer?.visibility = View.VISIBLE
        }

        setEmailHint()
        // Runs after the uncheck above, so on a first render that uncheck meets no listener and
        // does not create a second billing form.
        setupBillingCheckbox(locale)
    }

    private fun hasBillingInfo(summary: OrderSummary): Boolean {
        return checkOutActivity?.orderSummary?.getCustomerDetails()?.billingFormInfo != null
    }

    private fun setEmailHint() {
        binding?.emailInput?.hint = getString(R.string.customer_details_page_email) + "*"
    }

    private fun setupBillingCheckbox(locale: Locale) {
        // Checking the box hides and removes the billing form, and unchecking it builds a new one
        // with the same locale.
        binding?.sameAddressCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            binding?.billingFormContainer?.visibility = if (isChecked) View.GONE else View.VISIBLE

            if (!isChecked)
                createBillingDetailsForm(locale)
            else
                removeBillingForm()
        }
    }

    private fun removeBillingForm() {
        billingFormFragment()?.let {
            childFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cart items are handed to the presenter once, when the fragment is created; with no
        // activity or summary the list is empty.
        presenter.setCartItems(checkOutActivity?.orderSummary?.getCartItems() ?: emptyList())
    }

    override fun onResume() {
        super.onResume()
        checkOutActivity?.showBottomBarForProduct()
        // Started on every resume and stopped in onStop, so the presenter only works while the
        // step is visible.
        presenter.start()
    }

    override fun onStop() {
        // With nothing saved yet, an empty record is used as the base, so the form contents can
        // still be stored.
        val latestCustomerDetails =
            checkOutActivity?.orderSummary?.getCustomerDetails() ?: CustomerDetailsInfo.createEmpty()

        // A form that is not attached gives null, so a missing billing form clears the saved
        // billing info.
        checkOutActivity?.setCustomerDetails(
            latestCustomerDetails.copy(
                shippingFormInfo = shippingFormFragment()?.buildFormInfo(),
                billingFormInfo = billingFormFragment()?.buildFormInfo()
            )
        )
        presenter.stop()
        super.onStop()
    }

    /**
     * The email error is cleared only when the field loses focus. The form errors are cleared at
     * once.
     */
    private fun setupEmailFocusListener() {
        binding?.emailInput?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding?.emailInputLayout?.error = null
            }
        }
        shippingFormFragment()?.clearErrors()
        billingFormFragment()?.clearErrors()
    }

    private fun setEmailError(fields: List<CustomerDetailsViewModel.FormField>) {
        // Only the EMAIL entry matters here; the other fields are marked by the form fragments.
        fields
            .find { it == CustomerDetailsViewModel.FormField.EMAIL }
            ?.let {
                binding?.emailInputLayout?.error = context?.getString(R.string.validation_enter_valid_email)
                binding?.emailInput?.requestFocus()
                // Posted to the root view so the scroll runs after the focus change has been
                // handled.
                binding?.emailInput?.let { input -> binding?.root?.post { scrollToView(input) } }
            }
    }

    private fun scrollToView(target: TextInputEditText) {
        // Scrolls by the input's bottom edge within its parent, using the root's smoothScrollTo.
        binding?.root?.smoothScrollTo(0, target.bottom)
    }

    private fun bindAddress(address: UserAddress?) {
        // A known address locks the email to the address's value and shows it as read-only text in
        // place of the input.
        if (address != null) {
            binding?.accountPromptLayout?.visibility = View.GONE
            binding?.emailInput?.setText(address.email)
            binding?.emailInput?.isEnabled = false
            binding?.emailInputLayout?.isEnabled = false
            binding?.emailInputLayout?.let { invisible(it) }
            binding?.emailText?.setText(address.email)
            binding?.emailText?.let { show(it) }
            binding?.emailTextLabel?.let { show(it) }
        } else {
            binding?.emailInput?.let { show(it) }
            binding?.emailInputLayout?.let { show(it) }
            binding?.emailInput?.isEnabled = true
            binding?.emailInputLayout?.isEnabled = true
            binding?.emailText?.let { hide(it) }
            binding?.emailText?.setText("")
            binding?.emailTextLabel?.let { hide(it) }
            // With no address, the input is refilled from the saved customer details, and the
            // account prompt's action asks addressService for an address.
            binding?.emailInput?.setText(checkOutActivity?.orderSummary?.getCustomerDetails()?.email)
            binding?.accountPromptLayout?.visibility = View.VISIBLE
            binding?.accountActionText?.setOnClickListener { addressService.requestAddress() }
        }
    }

    private fun setupDefaultForm(
        locale: Locale,
        summary: OrderSummary
    ) {
        // Delivery info in the order details switches to a billing-only layout with no shipping
        // form or same-address box.
        val shouldCollectDeliveryAddressOnly = summary.getOrderDetails()?.hasDeliveryInfo ?: false
        binding?.shippingHeader?.visibility = if (shouldCollectDeliveryAddressOnly) View.GONE else View.VISIBLE

        lifecycleScope.launch {
            // with delivery info only the billing form is shown
            if (shouldCollectDeliveryAddressOnly) {
                binding?.shippingFormContainer?.visibility = View.GONE
                binding?.sameAddressCheckBox?.visibility = View.GONE
                createBillingDetailsForm(locale)
                return@launch
            }

            binding?.shippingFormContainer?.visibility = View.VISIBLE
            binding?.sameAddressCheckBox?.visibility = View.VISIBLE

            // With no saved billing info, the box defaults to checked. If updateForms has already
            // set the listener, this also hides the billing container and removes the billing
            // form.
            if (summary.getCustomerDetails()?.billingFormInfo == null && binding?.sameAddressCheckBox?.isChecked == false) {
                binding?.sameAddressCheckBox?.isChecked = true
            }

            // True when the saved shipping info has all six fields null or empty, and null when
            // there is none. Both cases prefill from the saved billing info; otherwise the saved
            // shipping info is used.
            val shouldPrefillBillingForm = checkOutActivity?.orderSummary?.getCustomerDetails()?.shippingFormInfo?.run {
                firstName.isNullOrEmpty() && lastName.isNullOrEmpty() && fullAddress.isNullOrEmpty() &&
                    city.isNullOrEmpty() && phoneNumber.isNullOrEmpty() && postalCode.isNullOrEmpty()
            }

            val prefilledInfo = when {
                shouldPrefillBillingForm ?: true -> checkOutActivity?.orderSummary?.getCustomerDetails()?.billingFormInfo
                else -> checkOutActivity?.orderSummary?.getCustomerDetails()?.shippingFormInfo
            }

            // The form is built with the saved shipping info and then overwritten by prefilledInfo
            // through setFormInfo.
            presenter.shippingFormConfigurations().collect { configurations ->
                try {
                    childFragmentManager
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .add(
                            binding?.shippingFormContainer?.id ?: -1,
                            CustomerDetailsFormFragment.newInstance(
                                configurations,
                                checkOutActivity?.orderSummary?.getCustomerDetails()?.shippingFormInfo,
                                locale,
                                R.string.customer_details_page_shipping_section_title
                            )
                                .apply {
                                    setFormInfo(prefilledInfo)
                                },
                            SHIPPING_FORM_TAG
                        ).commit()
                } catch (_: CancellationException) {
                }
            }

            // This runs only after the configuration collection above has ended. Saved customer
            // details then hide the shipping form and checkbox and add a billing form.
            if (summary.getCustomerDetails() != null) {
                binding?.shippingFormContainer?.visibility = View.GONE
                binding?.sameAddressCheckBox?.visibility = View.GONE
                createBillingDetailsForm(locale)
            }
        }
    }

    /**
     * The tags are the only link between the forms and billingFormFragment and
     * shippingFormFragment, so adding and finding a form must use the same tag.
     */
    companion object {
        internal const val BILLING_FORM_TAG = "billingFormTag"
        internal const val SHIPPING_FORM_TAG = "shippingFormTag"
    }
}
