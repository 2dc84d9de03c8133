/*
 * Runs a personal-details form screen on top of a view model that validates and stores the
 * entries. onCreate inflates the binding through the subclass, then setupScreen sets the content
 * view, lets the subclass configure its views, fills the step indicator and wires the inputs. Text
 * and focus changes flow into the view model, and its LiveData flows back to show field errors,
 * prefill saved data and show the price.
 */
package com.norvino.beneficiary.booking.checkout.base

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.norvino.smartboxbeneficiary.extensions.views.focusChanges as validationChanges
import app.ui.binding.UpsellPersonalDetailsBinding
import formdata.FormDataFactory
import booking.checkout.base.BaseFormInputViewModel
import app.checkout.ui.skipInitialTextChanges
import com.norvino.smartboxbeneficiary.R.string as StringResources
import extensions.format
import extensions.bindPrice as setPrice
import java.util.Locale

/**
 * Abstract base for upsell/form screens that collect first name, last name,
 * email, phone and optional special requests.
 *
 * Subclasses inflate their binding in [inflateBinding] and set up their views in
 * [setupViews]; input bindings, error forwarding and the step indicator live here.
 */
abstract class BaseFormInputActivity<VM : BaseFormInputViewModel> : BaseNorvinoBehaviourActivity<VM>() {

    private var _binding: UpsellPersonalDetailsBinding? = null
    /**
     * Throws if read before onCreate has stored the result of inflateBinding.
     */
    val binding: UpsellPersonalDetailsBinding get() = _binding!!

    private val formDataFactory by lazy { FormDataFactory.create() }

    protected abstract fun inflateBinding(inflater: LayoutInflater): UpsellPersonalDetailsBinding

    abstract fun setupViews()

    /** Set the step indicator text and attach the phone field to the country code picker. */
    protected open fun bindStepIndicator() {
        // Fills the named placeholders with a fixed step 1 of 2.
        binding.formInputs.formStepText.text = getString(StringResources.form_step)
            .format("step" to "1", "total_steps" to "2")

        // Registers the phone field with the country code picker, which the validity listener set
        // later reports on.
        binding.formInputs.phoneCcpInput.registerCarrierNumberEditText(binding.formInputs.phoneInput)
    }

    /**
     * Order matters: the content view is set before the subclass reads views, and the phone field
     * is registered with the picker before its listeners are attached.
     */
    protected fun setupScreen() {
        setContentView(binding.root)
        setupViews()
        bindStepIndicator()
        bindFormInputs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before setupScreen, since every binding access goes through the
        // non-null getter.
        _binding = inflateBinding(layoutInflater)
        setupScreen()
    }

    /**
     * Bind all form inputs to the VM and show its validation errors and user info.
     */
    protected open fun bindFormInputs() {
        // Each field sends its text changes, via skipInitialTextChanges, together with its
        // focus-change stream imported as validationChanges.
        viewModel.bindFirstName2(
            binding.formInputs.firstNameInput.skipInitialTextChanges(),
            binding.formInputs.firstNameInput.validationChanges()
        )
        viewModel.bindLastName2(
            binding.formInputs.lastNameInput.skipInitialTextChanges(),
            binding.formInputs.lastNameInput.validationChanges()
        )
        viewModel.bindEmail2(
            binding.formInputs.emailInput.skipInitialTextChanges(),
            binding.formInputs.emailInput.validationChanges()
        )
        viewModel.bindPhone2(
            binding.formInputs.phoneInput.skipInitialTextChanges(),
            binding.formInputs.phoneInput.validationChanges()
        )
        // Special requests send only text changes and get no error observer, so this field is
        // never flagged.
        viewModel.bindSpecialRequest2(binding.formInputs.specialRequestInput.skipInitialTextChanges())

        binding.formInputs.phoneCcpInput.setPhoneNumberValidityChangeListener {
            viewModel.updatePhoneValidity(it)
        }

        binding.formInputs.phoneCcpInput.setOnCountryChangeListener {
            viewModel.setCcp(binding.formInputs.phoneCcpInput.selectedCountryCodeWithPlus)
        }
        // Set initial country code from the CCP widget
        viewModel.setCcp(binding.formInputs.phoneCcpInput.selectedCountryCodeWithPlus)

        // Each error observer ignores null, shows the message for true and clears it with an empty
        // string for false.
        viewModel.getFirstNameErrorLive().observe(this) { error ->
            if (error != null) {
                binding.formInputs.firstNameError.error = if (error) getString(StringResources.mandatory_field) else ""
            }
        }

        viewModel.getLastNameErrorVisibleLive().observe(this) { error ->
            if (error != null) {
                binding.formInputs.lastNameError.error = if (error) getString(StringResources.mandatory_field) else ""
            }
        }

        viewModel.getEmailErrorVisibleLive().observe(this) { error ->
            if (error != null) {
                binding.formInputs.emailError.error = if (error) getString(StringResources.validation_enter_valid_email) else ""
            }
        }

        viewModel.getPhoneErrorVisibleLive().observe(this) { error ->
            if (error != null) {
                binding.formInputs.phoneError.error = if (error) getString(StringResources.validation_enter_valid_phone_number) else ""
            }
        }

        // Prefills the form from saved data; a null value changes nothing.
        viewModel.getUserInfoLive().observe(this) { data ->
            data?.let { (formData, specialRequest, price) ->
                binding.formInputs.firstNameInput.setText(formData.firstName, TextView.BufferType.EDITABLE)
                binding.formInputs.lastNameInput.setText(formData.lastName, TextView.BufferType.EDITABLE)
                binding.formInputs.emailInput.setText(formData.email, TextView.BufferType.EDITABLE)
                binding.formInputs.phoneInput.setText(formData.phone, TextView.BufferType.EDITABLE)
                // A blank saved request leaves the field's current text untouched instead of
                // clearing it.
                if (!specialRequest.isNullOrBlank()) {
                    binding.formInputs.specialRequestInput.setText(specialRequest, TextView.BufferType.EDITABLE)
                }
                // Formats with the view model's locale, falling back to the device default when it
                // is null.
                binding.actionBar.priceText.setPrice(price) { textView, p ->
                    textView.text = p.format(viewModel.getLocale() ?: Locale.getDefault())
                }
            }
        }
    }

}
