/*
 * Books the activity held in checkoutDetailsData, which must first be stored through
 * saveCheckoutDetails or applyUserInfo, because every booking and lookup method reads that one
 * field. The free path picks a bedbanks booking or a plain free-voucher booking. The paid path
 * builds a billing address and a payment method, then calls the upsell endpoint or the Sbx-plus
 * endpoint depending on whether the activity price is free. Network calls run on the IO
 * dispatcher, and paid bookings report a success or failure event to the tracker. Errors become
 * ApiError values, except for the checks that performPaidBooking makes before its try blocks.
 */
package booking.checkout

import app.experience.BookingDetails2
import analytics.AnalyticsTracker as ScreenTracker
import app.checkout2.CheckoutDetailsData
import app.checkout2.FormData
import app.checkout2.UserBillingDetailsInfo
import app.converters.toBookingDetails
import app.strings.RemoteConfigSource
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.beneficiary.api.model.BedbanksBookableVoucher
import com.norvino.beneficiary.api.model.BillingAddress
import com.norvino.smartboxbeneficiary.api.model.Country
import com.norvino.beneficiary.api.model.Customer
import com.norvino.beneficiary.api.model.CustomerBillingAddress
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.beneficiary.api.model.PartnerRedeem
import com.norvino.beneficiary.api.model.PaymentDetails
import com.norvino.smartboxbeneficiary.api.model.Price
import com.norvino.beneficiary.api.model.ProductBookingSbxPlus
import com.norvino.beneficiary.api.model.SbxPlusPerformBookingCustomer
import com.norvino.beneficiary.api.model.VoucherBookable
import com.norvino.beneficiary.api.model.VoucherBookableSbxPlus
import com.norvino.beneficiary.api.model.VoucherBookableUpsell
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import config.ReturnUrlBuilder
import result.ApiResult
import core.PaymentResult
import core.StringFormatter
import errors.toApiError
import errors.ApiError
import events.PaymentFailureEvent
import events.PaymentSuccessEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mapper.DateAvailabilityMapper
import repository.BookingCheckoutRepository
import service.SessionStore
import usecase.ProductNavigator

/**
 * Keeps mutable checkout state between calls, so one instance holds the data of the last save.
 * Every request goes through voucherApi, and isActivityInBookingFavoritesUseCase is asked only
 * inside the paid booking paths after the booking call returns.
 */
internal class BookingCheckoutRepositoryImpl(
    private val voucherApi: SessionStore,
    private val firebaseRemoteConfig: RemoteConfigSource,
    private val analyticsHelper: ScreenTracker,
    private val isActivityInBookingFavoritesUseCase: ProductNavigator
) : BookingCheckoutRepository {
    /**
     * The state shared by all methods, null until saved. A null value makes performFreeBooking and
     * getBookingDetails return ApiFailure, while performPaidBooking throws.
     */
    override var checkoutDetailsData: CheckoutDetailsData? = null

    /**
     * Returns ApiSuccess as soon as the voucher call returns without throwing; the response is not
     * read.
     */
    override suspend fun performFreeBooking(): ApiResult<Unit> {
        try {
            // This early return sits inside the try but builds its failure from its own message
            // rather than passing through toApiError.
            val checkoutDetails = checkoutDetailsData ?: return ApiResult.ApiFailure(error = ApiError("No checkout data provided"))
            // A non-null bedbanksInfo chooses the bedbanks endpoint, otherwise the generic
            // free-voucher endpoint is used. Both send the same customer fields and the additional
            // requirements passed through StringFormatter.truncate with a limit of 200.
            val bedbanksInfo = checkoutDetails.detailedActivity.bedbanksInfo
            return if (bedbanksInfo != null) {
                withContext(Dispatchers.IO) {
                    // The bedbanks request sends only the start date, not the end date, and its
                    // arguments are positional, so their order must match the
                    // BedbanksBookableVoucher constructor.
                    voucherApi.bookBedbanksVoucher(
                        productCode = bedbanksInfo.productCode,
                        rateCode = bedbanksInfo.rateCode,
                        resourceCode = bedbanksInfo.resourceCode,
                        bedbanksBookableVoucher = BedbanksBookableVoucher(
                            checkoutDetails.detailedActivity.activityId,
                            checkoutDetails.voucher.code,
                            checkoutDetails.detailedActivity.experienceId,
                            checkoutDetails.detailedActivity.provider.name,
                            Customer(
                                firstName = checkoutDetails.userInfo.firstName,
                                lastName = checkoutDetails.userInfo.lastName,
                                email = checkoutDetails.userInfo.email,
                                phone = checkoutDetails.userInfo.phone
                            ),
                            checkoutDetails.bookingDateRange.startDate,
                            checkoutDetails.detailedActivity.quantity,
                            StringFormatter.truncate(checkoutDetails.additionalRequirements, 200)
                        )
                    )
                }
                ApiResult.ApiSuccess(Unit)
            } else {
                withContext(Dispatchers.IO) {
                    // optionsFree is true only when every option is free, and it is also true for
                    // an empty options list, because all returns true on an empty collection.
                    voucherApi.bookFreeVoucher(
                        VoucherBookable(
                            experience = ExperienceRedeem(id = checkoutDetails.detailedActivity.experienceId),
                            partner = PartnerRedeem(name = checkoutDetails.detailedActivity.provider.name),
                            startDate = checkoutDetails.bookingDateRange.startDate,
                            voucherCode = checkoutDetails.voucher.code,
                            pax = checkoutDetails.detailedActivity.quantity,
                            optionsFree = checkoutDetails.detailedActivity.options.all { it.isFree },
                            customer = Customer(
                                firstName = checkoutDetails.userInfo.firstName,
                                lastName = checkoutDetails.userInfo.lastName,
                                email = checkoutDetails.userInfo.email,
                                phone = checkoutDetails.userInfo.phone
                            ),
                            endDate = checkoutDetails.bookingDateRange.endDate,
                            specialRequirements = StringFormatter.truncate(checkoutDetails.additionalRequirements, 200)
                        )
                    )
                }
                ApiResult.ApiSuccess(Unit)
            }
        } catch (ex: Exception) {
            // Any exception from either booking call, thrown through the IO context, ends up here
            // as a failure.
            return ApiResult.ApiFailure(error = ex.toApiError())
        }
    }

    /**
     * The whole body runs on IO. The null check returns a failure built from an empty Exception,
     * so that error carries no message.
     */
    override suspend fun getBookingDetails(): ApiResult<BookingDetails2> = withContext(Dispatchers.IO) {
        val checkoutDetails = checkoutDetailsData ?: return@withContext ApiResult.ApiFailure(error = Exception().toApiError())
        try {
            // The id sent is the experienceId of the first activity item. It falls back to the
            // activity's own id when the list is empty or that experienceId is null. email is
            // always sent as null.
            val voucherApiResponse = voucherApi.fetchBookingDetails(
                voucherCode = checkoutDetails.voucher.code,
                partnerName = checkoutDetails.detailedActivity.provider.name,
                activityId = checkoutDetails.detailedActivity.activityItems
                    .firstOrNull()?.experienceId ?: checkoutDetails.detailedActivity.activityId,
                email = null
            )
            // Mapping through toBookingDetails happens inside the try, so a mapping exception also
            // becomes ApiFailure.
            ApiResult.ApiSuccess(voucherApiResponse.toBookingDetails())
        } catch (ex: Exception) {
            ApiResult.ApiFailure(error = ex.toApiError())
        }
    }

    /**
     * A plain replacement of the shared state. It must run before any booking call.
     */
    override fun saveCheckoutDetails(checkoutDetailsData: CheckoutDetailsData) {
        this.checkoutDetailsData = checkoutDetailsData
    }

    /**
     * Malformed JSON makes the Moshi adapter throw, and nothing here catches it, so in that case
     * the stored data is left unchanged and the exception reaches the caller.
     */
    override fun applyUserInfo(
        checkoutDetailsData: CheckoutDetailsData,
        userInfoJson: String?
    ) {
        // A null userInfoJson keeps the passed data as is. In both cases the stored checkout data
        // is replaced by the argument. The stored user (UserInfo) has no address: the billing
        // details stay those of the checkout.
        val userInfo = userInfoJson?.let { Serializer.moshi.adapter(UserInfo::class.java).fromJson(it) }
        this.checkoutDetailsData = if (userInfo == null) {
            checkoutDetailsData
        } else {
            // Only these five contact fields are replaced, and each null from the JSON becomes an
            // empty string. For example, a stored user without a phone number clears the phone
            // that the checkout had.
            checkoutDetailsData.copy(
                userInfo = checkoutDetailsData.userInfo.copy(
                    firstName = userInfo.firstName.orEmpty(),
                    lastName = userInfo.lastName.orEmpty(),
                    email = userInfo.email.orEmpty(),
                    phone = userInfo.phoneNumber.orEmpty(),
                    countryCode = userInfo.countryCode.orEmpty()
                )
            )
        }
    }

    /**
     * Missing checkout data and an unknown payment method throw to the caller instead of returning
     * a Failure. Only errors from the booking call and the steps after it are caught.
     */
    override suspend fun performPaidBooking(paymentMethod: String): PaymentResult<String> {
        val checkoutDetails =
            checkoutDetailsData ?: throw Exception("Checkout Details not available")
        val selectedActivity = checkoutDetails.detailedActivity
        val voucher = checkoutDetails.voucher
        val bookingDateRange = checkoutDetails.bookingDateRange
        val specialRequirements = checkoutDetails.additionalRequirements
        val formData = checkoutDetails.userInfo
        val price = checkoutDetails.totalPrice
        // discountedPrice comes from withDiscountFor applied to the total with the activity price.
        // Its amount is what both endpoints are sent. Its isDiscounted flag decides whether the
        // Sbx-plus request sends an amount at all.
        val discountedPrice = price.withDiscountFor(selectedActivity.price)
        // The billing address uses the billingDetails names, not the top-level contact names. The
        // country name is derived from the billing country code.
        val billingAddress = BillingAddress(
            firstName = formData.billingDetails.firstName,
            lastName = formData.billingDetails.lastName,
            formattedAddress = formData.billingDetails.formattedAddress,
            postcode = formData.billingDetails.postalCode,
            city = formData.billingDetails.city,
            country = Country(
                code = formData.billingDetails.billingCountryCode,
                name = StringFormatter.countryName(formData.billingDetails.billingCountryCode)
            )
        )
        // paymentMethod must equal the value string of VISA, MASTERCARD or PAYPAL; any other
        // string throws before any network call.
        val paymentDetails: PaymentDetails = when (paymentMethod) {
            PaymentDetails.PaymentMethod.VISA.value -> PaymentDetails(PaymentDetails.PaymentMethod.VISA)
            PaymentDetails.PaymentMethod.MASTERCARD.value -> PaymentDetails(PaymentDetails.PaymentMethod.MASTERCARD)
            PaymentDetails.PaymentMethod.PAYPAL.value -> PaymentDetails(PaymentDetails.PaymentMethod.PAYPAL)
            else -> throw Exception("Unsupported payment method, this is a development mistake")
        }

        // A fixed base followed by the part that ReturnUrlBuilder builds from remote config. Both
        // branches send it as successUrl.
        val returnUrl = "https://www.giftshop.example" + ReturnUrlBuilder.build(firebaseRemoteConfig)
        // Selects the branch: a non-free activity price goes to the upsell endpoint, a free one to
        // the Sbx-plus endpoint. Both branches still send payment details and a return URL.
        val isFreeActivity = selectedActivity.price.isFree

        // These values feed both the success and the failure events, so they are computed before
        // the branches. country is null when the voucher has no location.
        val country = voucher.location?.title
        val activityId = selectedActivity.activityId
        val endDate = bookingDateRange.endDate
        // Only the first option's duration is used, or null when there are no options.
        val dateAvailability = DateAvailabilityMapper.toDateAvailability(bookingDateRange, selectedActivity.options.firstOrNull()?.duration)

        if (!isFreeActivity) {
            return try {
                val voucherApiResponse = withContext(Dispatchers.IO) {
                    // The experience id is chosen the same way as in getBookingDetails. The
                    // charged amount is the discounted amount converted to Float, in the currency
                    // of the total price.
                    voucherApi.bookUpsell(
                        VoucherBookableUpsell(
                            experience = ExperienceRedeem(
                                id = selectedActivity.activityItems
                                    .firstOrNull()?.experienceId ?: activityId
                            ),
                            partner = PartnerRedeem(name = selectedActivity.provider.name),
                            startDate = bookingDateRange.startDate,
                            voucherCode = voucher.code,
                            endDate = endDate,
                            pax = selectedActivity.quantity,
                            optionsFree = selectedActivity.options.all { it.isFree },
                            customer = CustomerBillingAddress(
                                firstName = formData.firstName,
                                lastName = formData.lastName,
                                email = formData.email,
                                phone = formData.phone,
                                billingAddress = billingAddress
                            ),
                            successUrl = returnUrl,
                            paymentDetails = paymentDetails,
                            amount = Price(
                                amount = discountedPrice.amount.toFloat(),
                                currencyCode = price.currency
                            ),
                            specialRequirements = StringFormatter.truncate(
                                specialRequirements,
                                200
                            )
                        )
                    )
                }

                // The favourite lookup and the tracking run inside the try. An exception here
                // therefore becomes a Failure and a failure event, even though the booking call
                // has already returned.
                val isFavourite = isActivityInBookingFavoritesUseCase.invoke(activityId)
                // The last flag of the event is true only when extraNights is exactly 0.
                analyticsHelper.track(
                    PaymentSuccessEvent(
                        country,
                        activityId,
                        dateAvailability,
                        endDate,
                        isFavourite,
                        checkoutDetails.extraNights == 0
                    )
                )
                // paymentUrl is passed as is here, while the Sbx-plus branch maps null to an empty
                // string.
                PaymentResult.Success(voucherApiResponse.paymentUrl)
            } catch (ex: Exception) {

                // Holds the HTTP status code as text for ClientException or ServerException, and
                // is empty for anything else. For example, a ClientException with status 404
                // yields "404".
                val paymentError: String = when (ex) {
                    is ClientException -> ex.statusCode.toString()
                    is ServerException -> ex.statusCode.toString()
                    else -> ""
                }

                // The failure event carries the same code and the exception message, which is
                // empty when the message is null.
                analyticsHelper.track(
                    PaymentFailureEvent(
                        country,
                        activityId,
                        dateAvailability,
                        endDate,
                        paymentError,
                        ex.message.orEmpty()
                    )
                )
            // The code string is returned next to the mapped error, so callers get the status
            // without parsing the error.
            PaymentResult.Failure(ex.toApiError(), paymentError)
        }
        } else {
            return try {
                val voucherApiResponse = withContext(Dispatchers.IO) {
                    // The experience id here is always the activity's own id, not the first item's
                    // experienceId used by the upsell branch. The product label is the productId,
                    // else the voucher location title, else empty. The amount is attached only
                    // when discountedPrice is discounted, otherwise it is null.
                    voucherApi.bookSbxPlus(
                        VoucherBookableSbxPlus(
                            experience = ExperienceRedeem(id = activityId),
                            partner = PartnerRedeem(name = selectedActivity.provider.name),
                            startDate = bookingDateRange.startDate,
                            voucherCode = voucher.code,
                            endDate = endDate,
                            pax = selectedActivity.quantity,
                            optionsFree = selectedActivity.options.all { it.isFree },
                            customer = SbxPlusPerformBookingCustomer(
                                firstName = formData.firstName,
                                lastName = formData.lastName,
                                email = formData.email,
                                phone = formData.phone,
                                billingAddress = billingAddress
                            ),
                            product = ProductBookingSbxPlus(
                                label = selectedActivity.productId
                                    ?: voucher.location?.title.orEmpty(),
                                price = Price(
                                    amount = selectedActivity.price.amount.toFloat(),
                                    currencyCode = selectedActivity.price.currency
                                )
                            ),
                            specialRequirements = StringFormatter.truncate(
                                specialRequirements,
                                200
                            ),
                            successUrl = returnUrl,
                            paymentDetails = paymentDetails,
                            amount = Price(
                                amount = discountedPrice.amount.toFloat(),
                                currencyCode = price.currency
                            ).takeIf { discountedPrice.isDiscounted }
                        )
                    )
                }

                // The favourite lookup and the tracking follow the same order as in the upsell
                // branch, and they are also inside the try.
                val isFavourite = isActivityInBookingFavoritesUseCase.invoke(activityId)
                analyticsHelper.track(
                    PaymentSuccessEvent(
                        country,
                        activityId,
                        dateAvailability,
                        endDate,
                        isFavourite,
                        checkoutDetails.extraNights == 0
                    )
                )

                // A null paymentUrl becomes an empty string, so this Success may carry an empty
                // URL.
                PaymentResult.Success(voucherApiResponse.paymentUrl.orEmpty())
            } catch (ex: Exception) {
                // The same mapping as in the upsell branch: the status code text for client or
                // server exceptions, and empty otherwise.
                val paymentError =  when (ex) {
                    is ClientException -> ex.statusCode.toString()
                    is ServerException -> ex.statusCode.toString()
                    else -> ""
                }

                // The failure event has the same fields as in the upsell branch, with the message
                // mapped to empty when null.
                analyticsHelper.track(
                    PaymentFailureEvent(
                        country,
                        activityId,
                        dateAvailability,
                        endDate,
                        paymentError,
                        ex.message.orEmpty()
                    )
                )
                // Returns the mapped error together with the status code string.
                PaymentResult.Failure(ex.toApiError(), paymentError)
            }
        }
    }
}

