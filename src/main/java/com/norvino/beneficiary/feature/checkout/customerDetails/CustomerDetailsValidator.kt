package com.norvino.beneficiary.feature.checkout.customerDetails

import com.norvino.beneficiary.common_ui.utils.PostalCodeValidator
import localization.matches
import java.util.Locale

/**
 * Checks the buyer's details: each required field filled in, the e-mail, postal code and phone
 * number in their forms, the province where the country has provinces.
 */
object CustomerDetailsValidator {

    enum class CustomerDetailsField { FIRSTNAME, LASTNAME, FULL_ADDRESS, CITY, POSTAL_CODE, PHONE_NUMBER, PROVINCE, EMAIL }

    /** The countries whose addresses have a province. */
    val provinceLocales = listOf(Locale.ITALY)

    private val email = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    private val phone = Regex("\\+?[0-9 ]{6,20}")

    fun isValidEmail(value: String) = email.matches(value.trim())

    /** The fields of [form] in error, in the form's order. */
    fun validate(form: FormInfo): List<CustomerDetailsField> = listOfNotNull(
        CustomerDetailsField.FIRSTNAME.takeIf { form.firstName.isBlank() },
        CustomerDetailsField.LASTNAME.takeIf { form.lastName.isBlank() },
        CustomerDetailsField.FULL_ADDRESS.takeIf { form.fullAddress.isBlank() },
        CustomerDetailsField.CITY.takeIf { form.city.isBlank() },
        CustomerDetailsField.POSTAL_CODE.takeIf { !PostalCodeValidator.isValid(form.postalCode, form.country) },
        CustomerDetailsField.PHONE_NUMBER.takeIf { !phone.matches(form.phoneNumber.trim()) },
        CustomerDetailsField.PROVINCE.takeIf {
            form.province.isNullOrBlank() && provinceLocales.any { locale -> form.country?.let(locale::matches) == true }
        },
    )
}
