/*
 * Runs the second and last step of a billing-details form inside the checkout. onCreate inflates
 * the binding first, because every later step reads it. It then sets up the toolbar, the bottom
 * action bar and the step subtitle, and finally wires the view model both ways. Text and focus
 * streams from the inputs go into the view model. Its LiveData values come back to prefill fields,
 * show field errors, enable the submit button, show the chosen country, and open the country
 * picker or price breakdown. A country picked in the picker returns through onCountrySelected,
 * which passes the code back to the view model.
 */
package com.norvino.beneficiary.booking.checkout.upsellbillingdetails.activities

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.checkout.ui.CreatorViewModelFactory
import app.checkout.ui.applyStyle
import app.checkout.ui.textChanges
import com.norvino.smartboxbeneficiary.R.color as ColorResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import app.picker.UpsellBillingDetailsViewModel
import app.ui.binding.UpsellBillingDetailsBinding
import behaviour.BehaviourFactory
import behaviour.BehaviourFactoryImpl
import booking.checkout.base.FragmentLauncher
import com.norvino.beneficiary.booking.checkout.base.BaseNorvinoBehaviourActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.norvino.beneficiary.core.utils.hide as gone
import com.norvino.beneficiary.core.utils.visible
import com.norvino.beneficiary.vouchers.legacy.views.upsellbillingdetails.fragments.CountryPickerBottomSheetFragment
import extensions.bindPrice
import extensions.format
import extensions.formatCountry
import selection.CountrySelectionListener
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class UpsellBillingDetailsActivity : BaseNorvinoBehaviourActivity<UpsellBillingDetailsViewModel>(), CountrySelectionListener {
    override fun createBehaviour(): BehaviourFactory = BehaviourFactoryImpl(this)

    companion object {
        private const val TAG = "UpsellBillingDetailsActivity"
    }

    /**
     * The factory lambda runs only when the provider holds no instance for this activity, so the
     * same view model is reused across configuration changes.
     */
    override fun createViewModel(): UpsellBillingDetailsViewModel {
        return ViewModelProviders.of(
            this,
            CreatorViewModelFactory {
                UpsellBillingDetailsViewModel(application)
            }
        ).get(UpsellBillingDetailsViewModel::class.java)
    }

    private var _binding: UpsellBillingDetailsBinding? = null

    /**
     * Throws if read before onCreate assigns _binding.
     */
    val binding: UpsellBillingDetailsBinding
        get() = _binding!!

    private var fragmentLauncher: FragmentLauncher? = FragmentLauncher(TAG, supportFragmentManager)

    override fun onDestroy() {
        super.onDestroy()
        // After this, a late price-breakdown event becomes a no-op through the safe call at
        // launch.
        fragmentLauncher = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = UpsellBillingDetailsBinding.inflate(layoutInflater)
        setupLayout()
        setupStepIndicator()
        observeViewModel()
    }

    private fun setupLayout() {
        setContentView(binding.root)
        setupToolbar()
        initLoader()
    }

    private fun initLoader() {
        // Built only for its effect on the scroll view; the instance is not kept.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(binding.scrollView))
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.applyStyle()
    }

    private fun setupActionBarButtons() {
        with(binding.actionBar) {
            // Hides the container, the stay group and the breakdown button, and disables the
            // submit button until allFieldsValid emits true.
            bottomActionBarContainer.gone()
            stayGroup.gone()
            priceBreakdownOpenButton.gone()
            stayButton.isEnabled = false
            stayButton.text = getString(StringResources.billing_form_button)
        }
    }

    private fun setupStepIndicator() {
        setupActionBarButtons()
        // The step values are fixed, so the subtitle always reads as step 2 of 2.
        binding.subtitle.text = getString(StringResources.form_step).format(
            "step" to "2", "total_steps" to "2"
        )
    }

    private fun observeViewModel() {
        viewModel.bindFirstName(binding.firstNameInput.textChanges(), binding.firstNameInput.focusChanges())
        viewModel.bindLastName(binding.lastNameInput.textChanges(), binding.lastNameInput.focusChanges())
        viewModel.bindAddressOne(binding.address1Input.textChanges(), binding.address1Input.focusChanges())
        // Address line two gets no focus stream, and no error observer follows for it, unlike the
        // other inputs.
        viewModel.bindAddressTwo(binding.address2Input.textChanges())
        viewModel.bindCity(binding.cityInput.textChanges(), binding.cityInput.focusChanges())
        viewModel.bindPostalCode(binding.postalCodeInput.textChanges(), binding.postalCodeInput.focusChanges())
        viewModel.bindCountryCode(binding.selectionText.clicks())
        // The trailing lambda clears focus from whichever view holds it; when it runs is up to
        // bindClicks.
        viewModel.bindClicks(binding.actionBar.stayButton.clicks(), binding.actionBar.priceBreakdownOpenButton.clicks()) {
            currentFocus?.clearFocus()
        }

        // Each event shows a new picker under a fixed tag; the chosen code comes back through
        // onCountrySelected.
        viewModel.getCountryPickerEventsLiveData().observe(this) {
            CountryPickerBottomSheetFragment.newInstance()
                .show(supportFragmentManager, "UpsellBillingDetailsActivity.countrySelectionRequestCode")
        }

        // Setting the inputs' text also emits through the textChanges streams bound above, so
        // prefilled values flow back into the view model.
        viewModel.getBillingDetailsAndCountryLiveData().observe(this) { (billingDetails, totalPrice) ->
            with(binding) {
                firstNameInput.setText(billingDetails.firstName, TextView.BufferType.NORMAL)
                lastNameInput.setText(billingDetails.lastName, TextView.BufferType.NORMAL)
                address1Input.setText(billingDetails.addressOne, TextView.BufferType.NORMAL)
                address2Input.setText(billingDetails.addressTwo, TextView.BufferType.NORMAL)
                cityInput.setText(billingDetails.city, TextView.BufferType.NORMAL)
                postalCodeInput.setText(billingDetails.postalCode, TextView.BufferType.NORMAL)
                // The price is passed to the view's text through the callback.
                actionBar.priceText.bindPrice(totalPrice) { view, price ->
                    view.text = price
                }
            }
        }

        viewModel.getBillingSummaryLiveData().observe(this) { billingSummary ->
            billingSummary?.title?.let { supportActionBar?.title = it }
        }

        viewModel.firstNameError.observe(this) {
            // A null resource id clears the message by setting an empty string; the same pattern
            // repeats for the fields below.
            binding.firstNameLayout.error = it?.let { getString(it) } ?: ""
        }

        viewModel.lastNameError.observe(this) {
            binding.lastNameLayout.error = it?.let { getString(it) } ?: ""
        }

        viewModel.addressOneError.observe(this) {
            binding.address1Layout.error = it?.let { getString(it) } ?: ""
        }

        viewModel.cityError.observe(this) {
            binding.cityLayout.error = it?.let { getString(it) } ?: ""
        }

        viewModel.postalCodeError.observe(this) {
            binding.postalCodeLayout.error = it?.let { getString(it) } ?: ""
        }

        viewModel.countryCodeError.observe(this) {
            // The country row has no error layout, so the message text and the separator colour
            // are switched by hand between the error and neutral styles.
            if (it != null) {
                binding.selectCountryError.text = getString(it)
                binding.separator.setBackgroundColor(getColor(ColorResources.colorError))
            } else {
                binding.selectCountryError.text = ""
                binding.separator.setBackgroundColor(getColor(ColorResources.colorNeutralMinus2))
            }
        }

        viewModel.allFieldsValid.observe(this) {
            // A null value counts as invalid and keeps the button disabled.
            binding.actionBar.stayButton.isEnabled = it == true
        }

        viewModel.getCountryCodeLiveData().observe(this) { code ->
            code?.let {
                binding.selectCountry.visible(true)
                binding.selectionText.text = code.formatCountry()
            }
        }

        viewModel.getPriceBreakdownEventsLiveData().observe(this) {
            // Focus is cleared first, then the breakdown fragment is launched into the container;
            // nothing happens once the launcher has been nulled in onDestroy.
            currentFocus?.clearFocus()
            fragmentLauncher?.launch(binding.fragmentContainer.id)
        }
    }

    override fun onCountrySelected(code: String) {
        // Called by the country picker with the selected code.
        viewModel.updateCountryCode(code)
    }
}
