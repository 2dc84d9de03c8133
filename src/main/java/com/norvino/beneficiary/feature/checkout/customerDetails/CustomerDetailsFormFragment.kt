/*
 * Shows a checkout form for a customer's title, name, address, city, country, province, postal
 * code and phone number, and turns what is typed back into a FormInfo. The factory stores the
 * country list, preselected locale and title in the arguments, and the fragment reads them lazily.
 * The formInfo field is the working state: onViewCreated copies it into the views, then wires the
 * click handlers and chooses a country. After that, callers use buildFormInfo to read the form,
 * and clearErrors and showFieldErrors to report invalid fields. The province field is shown only
 * for countries in supportedLocales.
 */
package com.norvino.beneficiary.feature.checkout.customerDetails

import android.graphics.Typeface
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.norvino.beneficiary.common_ui.utils.PostalCodeValidator
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.smartboxbeneficiary.extensions.views.showKeyboard
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsValidator.CustomerDetailsField
import databinding.CustomerDetailsFormBinding
import java.text.Collator
import java.util.Locale
import localization.matches
import com.norvino.smartboxbeneficiary.R

class CustomerDetailsFormFragment : Fragment() {

    companion object Factory {
        private const val AVAILABLE_COUNTRY_CODES = "availableCountyCodesKey"
        private const val TITLE_RES = "titleResKey"
        private const val SELECTED_LOCALE = "selectedLocaleKey"
        private const val INFO = "formDetailinfoKey"

        fun newInstance(
            availableCountyCodes: List<Locale>,
            info: FormInfo? = null,
            selectedLocale: Locale? = null,
            @StringRes titleRes: Int = 0,
        ): CustomerDetailsFormFragment {
            return CustomerDetailsFormFragment().apply {
                // The country list is copied into an ArrayList so that the bundle can store it as
                // a Serializable.
                arguments = bundleOf(
                    AVAILABLE_COUNTRY_CODES to ArrayList(availableCountyCodes),
                    INFO to info,
                    SELECTED_LOCALE to selectedLocale,
                    TITLE_RES to titleRes,
                )
            }
        }
    }

    private var binding: CustomerDetailsFormBinding? = null

    /**
     * Built on each read from the binding present at that moment, so it should be read after
     * onCreateView has set the binding.
     */
    private val fieldViews get() = run {
        mapOf(
            CustomerDetailsField.FIRSTNAME to binding?.firstName,
            CustomerDetailsField.LASTNAME to binding?.lastName,
            CustomerDetailsField.FULL_ADDRESS to binding?.fullAddress,
            CustomerDetailsField.CITY to binding?.city,
            CustomerDetailsField.POSTAL_CODE to binding?.postalCode,
            CustomerDetailsField.PHONE_NUMBER to binding?.phoneNumber,
            CustomerDetailsField.PROVINCE to binding?.province
        )
    }

    private val parentDetailsFragment by lazy { parentFragment as? CustomerDetailsFragment }

    private val supportedLocales = listOf(
        Locale.ITALY,
    )

    /**
     * This is null when the argument is missing or is not an ArrayList. Countries are sorted by
     * display name using a Collator for selectedLocale, or for the default locale when none is
     * given.
     */
    private val availableCountries by lazy {
        arguments?.getSerializable(AVAILABLE_COUNTRY_CODES)
            ?.let { it as? ArrayList<Locale> }?.sortedWith { o1, o2 ->
                Collator.getInstance(selectedLocale ?: Locale.getDefault()).compare(o1.displayCountry, o2.displayCountry)
            }
    }
    /**
     * getInt returns 0 when no title was passed, and populateFields then hides the title view.
     */
    private val titleRes by lazy { arguments?.getInt(TITLE_RES) as Int }

    private val selectedLocale by lazy { arguments?.getSerializable(SELECTED_LOCALE) as? Locale }
    /**
     * Holds the defaults until setFormInfo replaces it. Gender clicks and selectLocale update it,
     * and buildFormInfo reads only its country from here.
     */
    private var formInfo = FormInfo.createDefault()

    /**
     * The font is loaded once on first use. It is null if the fragment has no activity at that
     * moment, and the button then gets a null typeface.
     */
    private val boldTypeface by lazy {
        activity?.assets?.let {
            Typeface.createFromAsset(
                it,
                "fonts/din_comp_bold.otf"
            )
        }
    }

    private val regularTypeface by lazy {
        activity?.assets?.let {
            Typeface.createFromAsset(
                it,
                "fonts/din_comp.otf"
            )
        }
    }

    /**
     * Selected buttons use bold text and all others regular, so the chosen title stands out. A
     * null button is ignored.
     */
    private fun updateButtonTypeface(button: MaterialButton?) {
        if (button != null && button.isSelected) {
            button.typeface = boldTypeface
        } else if (button != null) {
            button.typeface = regularTypeface
        }
    }

    /**
     * Checks the buttons in the order Mr, Ms, Mrs and returns the localized label of the first
     * selected one. It returns null when none is selected.
     */
    private fun getGenderTitle() = when {
        binding?.mrButton?.isSelected == true -> getString(R.string.customer_details_page_mr)
        binding?.msButton?.isSelected == true -> getString(R.string.customer_details_page_ms)
        binding?.mrsButton?.isSelected == true -> getString(R.string.customer_details_page_mrs)
        else -> null
    }

    /**
     * This runs once, from onViewCreated. A later setFormInfo call changes formInfo but does not
     * refresh the views.
     */
    private fun populateFields() {
        binding?.firstName?.setText(formInfo.firstName)
        binding?.lastName?.setText(formInfo.lastName)
        binding?.fullAddress?.setText(formInfo.fullAddress)
        binding?.city?.setText(formInfo.city)
        binding?.country?.setText(formInfo.country?.country)
        binding?.postalCode?.setText(formInfo.postalCode)
        binding?.phoneNumber?.setText(formInfo.phoneNumber)
        binding?.province?.setText(formInfo.province)
        // Only a positive resource id counts as a title; the default of 0 hides the view.
        if (titleRes > 0) {
            binding?.titleText?.isVisible = true
            binding?.titleText?.setText(titleRes)
        } else {
            binding?.titleText?.isGone = true
        }
        resetGenderButtons()
        // The stored treatment is compared with the button labels. Any value that matches neither
        // the Mr nor the Ms label, including an empty string, selects Mrs.
        when (formInfo.preferredTreatment) {
            binding?.mrButton?.text?.toString() -> {
                binding?.mrButton?.isSelected = true
                updateButtonTypeface(binding?.mrButton)
            }

            binding?.msButton?.text?.toString() -> {
                binding?.msButton?.isSelected = true
                updateButtonTypeface(binding?.msButton)
            }

            else -> {
                binding?.mrsButton?.isSelected = true
                updateButtonTypeface(binding?.mrsButton)
            }
        }
    }

    /**
     * Every button is cleared before one is selected again, so at most one appears selected and
     * bold.
     */
    private fun resetGenderButtons() {
        binding?.mrButton?.isSelected = false
        updateButtonTypeface(binding?.mrButton)
        binding?.mrsButton?.isSelected = false
        updateButtonTypeface(binding?.mrsButton)
        binding?.msButton?.isSelected = false
        updateButtonTypeface(binding?.msButton)
    }

    /**
     * The trailing asterisk marks each field as required in its hint.
     */
    private fun setFieldHints() {
        binding?.firstNameLayout?.hint = getString(R.string.customer_details_page_first_name) + "*"
        binding?.lastNameLayout?.hint = getString(R.string.customer_details_page_last_name) + "*"
        binding?.fullAddressLayout?.hint = getString(R.string.customer_details_page_full_address) + "*"
        binding?.cityLayout?.hint = getString(R.string.customer_details_page_city) + "*"
        binding?.provinceLayout?.hint = getString(R.string.customer_details_page_province) + "*"
        binding?.postalCode?.hint = getString(R.string.customer_details_page_post_code) + "*"
        binding?.phoneNumberLayout?.hint = getString(R.string.customer_details_page_phone_number) + "*"
    }

    private fun bindGenderClickListeners() {
        // Clicking a button that is already selected only refreshes its typeface, so a title can
        // be changed but never cleared. The button's tag, not its label, is saved as
        // preferredTreatment.
        val onGenderClick = { view: View ->
            if (!view.isSelected) {
                val isSelected = !view.isSelected
                resetGenderButtons()
                view.isSelected = isSelected
                if (view.isSelected) {
                    formInfo = formInfo.copy(preferredTreatment = view.tag as String)
                }
            }
            updateButtonTypeface(view as? MaterialButton)
        }
        binding?.mrButton?.setOnClickListener(onGenderClick)
        binding?.mrsButton?.setOnClickListener(onGenderClick)
        binding?.msButton?.setOnClickListener(onGenderClick)
    }

    /**
     * Text is read from the views at call time, and each field falls back to an empty string when
     * the binding is gone. The country comes from formInfo because the country field shows only
     * the display name.
     */
    fun buildFormInfo() = FormInfo(
        preferredTreatment = getGenderTitle().orEmpty(),
        firstName = binding?.firstName?.text?.toString().orEmpty(),
        lastName = binding?.lastName?.text?.toString().orEmpty(),
        fullAddress = binding?.fullAddress?.text?.toString().orEmpty(),
        city = binding?.city?.text?.toString().orEmpty(),
        country = formInfo.country,
        province = binding?.province?.text?.toString()?.takeIf { binding?.provinceLayout?.isVisible == true },
        postalCode = binding?.postalCode?.text?.toString().orEmpty(),
        phoneNumber = binding?.phoneNumber?.text?.toString().orEmpty(),
    )

    /**
     * This clears the error on all seven field layouts; the country field has no error slot.
     */
    fun clearErrors() {
        binding?.firstNameLayout?.error = null
        binding?.lastNameLayout?.error = null
        binding?.fullAddressLayout?.error = null
        binding?.cityLayout?.error = null
        binding?.postalCodeLayout?.error = null
        binding?.phoneNumberLayout?.error = null
        binding?.provinceLayout?.error = null
    }

    fun showFieldErrors(fieldsWithError: List<CustomerDetailsField>, skipAutoFocus: Boolean) {
        fieldsWithError.forEach {
            when (it) {
                CustomerDetailsField.FIRSTNAME -> {
                    binding?.firstNameLayout?.error = context?.getString(R.string.mandatory_field)
                }

                CustomerDetailsField.LASTNAME -> {
                    binding?.lastNameLayout?.error = context?.getString(R.string.mandatory_field)
                }

                CustomerDetailsField.FULL_ADDRESS -> {
                    binding?.fullAddressLayout?.error = context?.getString(R.string.mandatory_field)
                }

                CustomerDetailsField.CITY -> {
                    binding?.cityLayout?.error = context?.getString(R.string.mandatory_field)
                }

                // The postal-code error depends on the country. If selectedLocale is null, no
                // error is shown here.
                CustomerDetailsField.POSTAL_CODE -> {
                    selectedLocale?.let { selectedLocale ->
                        binding?.postalCodeLayout?.error = context?.let { context ->
                            PostalCodeValidator.errorMessage(context, selectedLocale)
                        }
                    }
                }

                CustomerDetailsField.PHONE_NUMBER -> {
                    binding?.phoneNumberLayout?.error = context?.getString(R.string.validation_enter_valid_phone_number)
                }

                CustomerDetailsField.PROVINCE -> {
                    binding?.provinceLayout?.error = context?.getString(R.string.customer_details_page_province_invalid)
                }

                else -> {
                    /**
                     * No-Op
                     */
                }
            }
        }
        // Focus goes to the first listed field that is not EMAIL. If that field has no view in
        // fieldViews, nothing gets focus. For example, [EMAIL, CITY] focuses city.
        if (!skipAutoFocus) {
            fieldsWithError.firstOrNull {
                it != CustomerDetailsField.EMAIL
            }?.let { fieldError ->
                fieldViews[fieldError]?.let {
                    it.requestFocus()
                    it.showKeyboard()
                }
            }
        }
    }

    /**
     * A null argument keeps the current formInfo. Call this before the view is created so that
     * populateFields shows the values.
     */
    fun setFormInfo(formInfo: FormInfo?) {
        formInfo?.let { this.formInfo = it }
    }

    /**
     * Shows the country's display name while saving the Locale itself in formInfo. For a country
     * outside supportedLocales, the province field is hidden and the stored province is cleared,
     * so it cannot be submitted.
     */
    fun selectLocale(locale: Locale) {
        binding?.country?.setText(locale.displayCountry)
        formInfo = formInfo.copy(country = locale)
        val isSupportedCountry = supportedLocales.any { it.matches(locale) }
        binding?.provinceLayout?.isVisible = isSupportedCountry
        if (!isSupportedCountry) {
            formInfo = formInfo.copy(province = null)
        }
    }

    fun bindCountryClick() {
        // The country field opens the context menu of countries instead of the keyboard
        binding?.country?.setOnClickListener {
            it.hideKeyboard()
            // The long click opens the menu because onViewCreated registers this field for a
            // context menu.
            it.performLongClick()
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Items follow the sorted order of availableCountries. Tapping one selects that country
        // and returns true to consume the click.
        availableCountries?.forEach { locale ->
            menu.add(locale.displayCountry).setOnMenuItemClickListener {
                selectLocale(locale)
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept in a field because every other method reaches the views through it.
        binding = CustomerDetailsFormBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fields are filled before the listeners are attached, so setting the initial gender does
        // not go through the click handler.
        populateFields()
        bindGenderClickListeners()
        bindCountryClick()
        setFieldHints()
        // selectedLocale is applied first. The lines below then override it with a country from
        // the list whenever the list is not empty.
        selectedLocale?.let(::selectLocale)
        // A listed locale with the same country code as selectedLocale wins; otherwise the first
        // country in sorted order is chosen. If selectedLocale is null, nothing matches and the
        // first country is used. For example, with Italy and France listed and no selectedLocale,
        // France (first in sorted order) is selected.
        availableCountries?.let { availableCountries ->
            availableCountries.find { locale ->
                locale.country == selectedLocale?.country
            }?.let {
                selectLocale(it)
            } ?: availableCountries.firstOrNull()?.let { locale ->
                selectLocale(locale)
            }
        }

        // Registration comes last, after the country click listener that triggers the menu has
        // been attached.
        binding?.country?.let { editText ->
            registerForContextMenu(editText)
        }
    }
}
