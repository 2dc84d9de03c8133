package state

import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsInfo
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsValidator.CustomerDetailsField
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsViewModel.FormField
import user.UserAddress
import viewstate.BaseViewState
import java.util.Locale

/**
 * The buyer's details step: its forms shown in [Locale] (with the account's address once known),
 * its details valid, or the fields in error.
 */
sealed class CustomerDetailsState : BaseViewState {
    data class Default(val locale: Locale) : CustomerDetailsState()
    data class AddressLoaded(val locale: Locale, val cachedAddress: UserAddress?) : CustomerDetailsState()
    data class Valid(val info: CustomerDetailsInfo) : CustomerDetailsState()
    data class Invalid(
        val errorFields: List<FormField>,
        val shippingErrorFields: List<CustomerDetailsField>,
        val billingErrorFields: List<CustomerDetailsField>
    ) : CustomerDetailsState()
    object ClearErrors : CustomerDetailsState()
}
