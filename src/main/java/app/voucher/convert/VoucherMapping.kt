/*
 * Translates API voucher, product, bundle and tag models into the app's voucher domain types. Both
 * status enums map one-to-one onto the same VoucherState values, and product flags decide the
 * voucher mode. Images, universes and countries go through small helpers that every product mapper
 * shares. Authentication details become an ErrorMessage that wraps a voucher and an optional
 * bundle.
 */
package app.voucher.convert

import com.norvino.beneficiary.api.model.BaseValueModel
import com.norvino.beneficiary.api.model.BundleDetails
import com.norvino.beneficiary.api.model.Country
import com.norvino.beneficiary.api.model.Image
import com.norvino.beneficiary.api.model.ProductDetailsByVoucher
import com.norvino.beneficiary.api.model.Universe
import com.norvino.beneficiary.api.model.VoucherDetails
import com.norvino.beneficiary.api.model.VoucherDetailsAuthentication
import com.norvino.beneficiary.api.model.VoucherDetailsProduct
import tag.ProductTag
import voucher.BundleInfo
import voucher.ErrorMessage
import voucher.Product
import voucher.VoucherItem
import voucher.VoucherItem.VoucherMode
import voucher.VoucherItem.VoucherState
import model.CountryInfo
import model.UniverseInfo
import image.ImageModel
import java.util.Locale

/**
 * The when is used as an expression, so it must cover every API status, and a new status forces a
 * new mapping here.
 */
private fun VoucherDetails.Status.toVoucherState() = when (this) {
    VoucherDetails.Status.GENERATE -> VoucherState.LOADED
    VoucherDetails.Status.ACTIVATE -> VoucherState.VALID
    VoucherDetails.Status.SUSPEND -> VoucherState.SUSPENDED
    VoucherDetails.Status.REFUND -> VoucherState.REFUNDED
    VoucherDetails.Status.EXPIRE -> VoucherState.EXPIRED
    VoucherDetails.Status.BURN -> VoucherState.BURNED
}

/**
 * Applies the same table as the voucher status to the authentication response's own Status type,
 * so both give identical states.
 */
private fun VoucherDetailsAuthentication.Status.toAuthenticationState() =
    when (this) {
        VoucherDetailsAuthentication.Status.GENERATE -> VoucherState.LOADED
        VoucherDetailsAuthentication.Status.ACTIVATE -> VoucherState.VALID
        VoucherDetailsAuthentication.Status.SUSPEND -> VoucherState.SUSPENDED
        VoucherDetailsAuthentication.Status.REFUND -> VoucherState.REFUNDED
        VoucherDetailsAuthentication.Status.EXPIRE -> VoucherState.EXPIRED
        VoucherDetailsAuthentication.Status.BURN -> VoucherState.BURNED
    }

/**
 * Null flags count as false. For example, reservable true with mixed null gives STAY, and
 * reservable null gives NON_STAY whatever isMixed holds.
 */
private fun ProductDetailsByVoucher.resolveProductMode(): VoucherMode = when {
    isReservable == true && isMixed == true -> VoucherMode.MIXED
    isReservable == true -> VoucherMode.STAY
    else -> VoucherMode.NON_STAY
}

/**
 * Sets only the caller's code, the basic product fields and the mode. State, dates, countries and
 * booking flags fall back to the constructors' defaults.
 */
internal fun ProductDetailsByVoucher.toVoucherDetails(voucherCode: String) = VoucherItem(
    id = voucherCode,
    product = Product(
        id,
        name = name,
        description = description,
        type = customType,
        images = images?.map { it.toImage() },
        universe = universe?.toUniverse(),
    ),
    voucherMode = resolveProductMode(),
)

/**
 * Dates are converted only when present, and the required status goes through the table above.
 */
internal fun VoucherDetails.toVoucher() = VoucherItem(
    id = id,
    state = status.toVoucherState(),
    expirationDate = expirationDate?.toDate(),
    gracePeriodEndDate = gracePeriodEndDate?.toDate(),
    product = product?.toProduct(),
)

/**
 * Null booleans become false, so the domain product gets definite flags.
 */
internal fun ProductDetailsByVoucher.toProduct() = Product(
    id = id,
    name = name,
    description = description,
    isReservable = isReservable ?: false,
    isMixed = isMixed ?: false,
    isExchangeOnly = isExchangeOnly ?: false,
    type = customType,
    images = images?.map { it.toImage() },
    universe = universe?.toUniverse(),
    countries = countries?.map { it.toCountry() },
    minimumBookingDuration = minimumBookingDuration,
    personCount = personCount,
)

/**
 * The flags pass through unchanged, and partnerId is set here but not in the other product mapper.
 */
internal fun VoucherDetailsProduct.toVoucherProduct() = Product(
    id = id,
    name = name,
    description = description,
    isReservable = isReservable,
    isMixed = isMixed,
    isExchangeOnly = isExchangeOnly,
    type = customType,
    images = images?.map { it.toImage() },
    universe = universe?.toUniverse(),
    countries = countries?.map { it.toCountry() },
    partnerId = partnerId,
)

internal fun Universe.toUniverse() = UniverseInfo(
    code = code,
    name = name,
)

internal fun Country.toCountry() = CountryInfo(
    code = code,
    name = name,
)

internal fun Image.toImage() = ImageModel(url = url)

/**
 * A missing bundle stays null.
 */
internal fun VoucherDetailsAuthentication.toVoucherAuthentication() = ErrorMessage(
    VoucherItem(
        id = id,
        product = product?.toVoucherProduct(),
        state = status.toAuthenticationState(),
        expirationDate = expirationDate?.toDate(),
        gracePeriodEndDate = gracePeriodEndDate?.toDate(),
    ),
    bundle = bundle?.toBundle(),
)

/**
 * Every bundled voucher goes through toVoucher, so it maps exactly like a single voucher.
 */
internal fun BundleDetails.toBundle() = BundleInfo(
    product = product.toProduct(),
    vouchers = vouchers.map(VoucherDetails::toVoucher),
)

/**
 * Matching ignores case under the root locale, and the set removes duplicates. For example, Covid,
 * COVID and Foo give just COVID_19.
 */
internal fun List<BaseValueModel>.toTagSet(): Set<ProductTag> =
    this.mapNotNull {
        val value = it.value

        // Unrecognised tag values are skipped.
        when (value.lowercase(Locale.ROOT)) {
            "covid" -> ProductTag.COVID_19
            "customerfavourite" -> ProductTag.CUSTOMER_FAVOURITE
            else -> null
        }
    }.toSet()
