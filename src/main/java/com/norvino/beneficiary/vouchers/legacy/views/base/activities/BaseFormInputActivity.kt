/*
 * An abstract base screen for a two-step personal-details form. On creation it runs the subclass's
 * layout and view-model setup, wires the phone country picker, and feeds each input's text and
 * focus streams into the view model. The view model answers through LiveData. Missing or invalid
 * flags set or clear error text on the matching layouts. A booking-and-email pair prefills the
 * inputs and shows a formatted total price.
 */
package com.norvino.beneficiary.vouchers.legacy.views.base.activities

import android.os.Bundle
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.norvino.beneficiary.common_ui.utils.focusChanges
import com.norvino.beneficiary.common_ui.view.FixedTextInputEditText
import components.FormComponent
import formatting.formatPrice
import pricing.calculate
import resources.R
import rxviews.textChanges
import viewmodels.FormViewModel
import viewutils.bind
import viewutils.replacePlaceholders
import java.util.Locale

abstract class BaseFormInputActivity<T : FormViewModel> : BaseNorvinoBehaviourActivity<T>() {

  /**
   * FormComponent.getInstance() is not called until the first read of this lazy value.
   */
  private val lazyHolder: Lazy<FormComponent> = lazy({
                                                       FormComponent.getInstance()
                                                     })

  abstract fun setupLayout()
  abstract fun setupViewModel()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    initViews()
  }

  /**
   * The order matters: the layout and view model are set up before setupPhoneStep and bindInputs,
   * which look up views by id and call viewModel().
   */
  protected fun initViews() {
    setupLayout()
    setupViewModel()

    setupPhoneStep()
    bindInputs()
  }

  protected open fun setupPhoneStep() {
    // The step and total are fixed here, so the label always reads as step 1 of 2 once the
    // placeholders are replaced.
    findViewById<TextView>(R.id.form_personal_details_step).text = getString(R.string.form_step).replacePlaceholders(
      "step" to "1",
      "total_steps" to "2"
    )

    // Registering the phone input with the picker lets it judge the typed number against the
    // selected country, which feeds the validity listener attached in bindInputs.
    findViewById<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input)
      .registerCarrierNumberEditText(findViewById(R.id.form_personal_details_phone_input))
  }

  protected open fun bindInputs() {
    viewModel().bindFirstName(
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_first_name_input).textChanges(),
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_first_name_input).focusChanges()
    )
    viewModel().bindLastName(
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_last_name_input).textChanges(),
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_last_name_input).focusChanges()
    )
    viewModel().bindEmail(
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_email_input).textChanges(),
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_email_input).focusChanges()
    )
    viewModel().bindPhone(
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_phone_input).textChanges(),
      findViewById<FixedTextInputEditText>(R.id.form_personal_details_phone_input).focusChanges()
    )
    // The special request sends only text changes; it has no focus stream and no error observer.
    viewModel().bindSpecialRequest(findViewById<FixedTextInputEditText>(R.id.form_personal_details_special_request).textChanges())

    findViewById<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input)
      .setPhoneNumberValidityChangeListener { isValidNumber: Boolean ->
        viewModel().onPhoneNumberValidityChanged(
          isValidNumber
        )
      }

    findViewById<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input)
      .setOnCountryChangeListener {
        viewModel().onCountryCodeChanged(
          findViewById<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input).selectedCountryCodeWithPlus
        )
      }

    // The country listener fires only on later changes, so the picker's current code is pushed
    // once here so the view model starts with a value.
    viewModel().onCountryCodeChanged(findViewById<CountryCodePicker>(R.id.form_personal_details_phone_country_code_input).selectedCountryCodeWithPlus)

    // A null value is ignored. True shows the mandatory-field message, and false sets an empty
    // error to clear it.
    viewModel().firstNameMissing().observe(this) { required ->
      run {
        required?.let {
          findViewById<TextInputLayout>(R.id.form_personal_details_first_name_layout)
            .error = if (it) getString(R.string.mandatory_field) else ""
        }
      }
    }

    viewModel().lastNameMissing().observe(this) { required ->
      run {
        required?.let {
          findViewById<TextInputLayout>(R.id.form_personal_details_last_name_layout)
            .error = if (it) getString(R.string.mandatory_field) else ""
        }
      }
    }

    // As with the other flags, a true value shows the error message and false clears it.
    viewModel().emailInvalid().observe(this) { valid ->
      run {
        valid?.let {
          findViewById<TextInputLayout>(R.id.form_personal_details_email_layout)
            .error = if (it) getString(R.string.validation_enter_valid_email) else ""
        }
      }
    }

    viewModel().phoneInvalid().observe(this) { valid ->
      run {
        valid?.let {
          findViewById<TextInputLayout>(R.id.form_personal_details_phone_layout)
            .error = if (it) getString(R.string.validation_enter_valid_phone_number) else ""
        }
      }
    }

    // Prefills the form from the current booking and shows its total price
    viewModel().bookingWithEmail().observe(this) {
      // The observed value is a pair whose first part is the booking, possibly null, and whose
      // second part is the email.
      it?.run {
        val booking = first
        val email = second
        // When the booking or its user info is null, the name, email and phone fields are left as
        // they are, but the special request and price steps below still run.
        booking?.userInfo()?.let { userInfo ->
          val walkInTravelerDetails = userInfo

          findViewById<FixedTextInputEditText>(R.id.form_personal_details_first_name_input).setText(
            walkInTravelerDetails.firstName,
            TextView.BufferType.EDITABLE
          )
          findViewById<FixedTextInputEditText>(R.id.form_personal_details_last_name_input).setText(
            walkInTravelerDetails.lastName,
            TextView.BufferType.EDITABLE
          )

          // The email comes from the pair's second part, not from the user info.
          findViewById<FixedTextInputEditText>(R.id.form_personal_details_email_input).setText(email, TextView.BufferType.EDITABLE)

          findViewById<FixedTextInputEditText>(R.id.form_personal_details_phone_input).setText(
            walkInTravelerDetails.phone,
            TextView.BufferType.EDITABLE
          )
        }

        val specialRequest = booking?.specialRequest()
        // A null or blank special request leaves whatever the user already typed.
        if (specialRequest != null && specialRequest.isNotBlank())
          findViewById<FixedTextInputEditText>(R.id.form_personal_details_special_request).setText(
            booking?.specialRequest(),
            TextView.BufferType.EDITABLE
          )

        // The total is calculated from the booking even when it is null. It is formatted in the
        // view model's locale, or in the device default when that is null.
        findViewById<TextView>(R.id.upsell_activity_details_total_pay_value_label).bind(booking.calculate()) { view, price ->
          view.text = formatPrice(price, this@BaseFormInputActivity.viewModel().locale() ?: Locale.getDefault())
        }
      }
    }
  }

  companion object
}
