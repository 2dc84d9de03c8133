/*
 * Wraps each voucher endpoint under v2 in one blocking method, built on ApiClient's request helper
 * with the base path given at construction. Reads parse the reply into the class passed as
 * returnType, and bookings send their model as the request body. Most replies that must have a
 * body are enforced with !!, so an empty reply fails with a NullPointerException. The Plus booking
 * is the one call that turns an empty reply into a value instead.
 */
package service

import com.norvino.beneficiary.api.model.ActivityNights
import com.norvino.beneficiary.api.model.BedbanksBookableVoucher
import com.norvino.beneficiary.api.model.BookingDetails
import com.norvino.beneficiary.api.model.OptionalPaymentLink
import com.norvino.beneficiary.api.model.PaymentLink
import com.norvino.beneficiary.api.model.VoucherBookable
import com.norvino.beneficiary.api.model.VoucherBookableSbxPlus
import com.norvino.beneficiary.api.model.VoucherBookableUpsell
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import org.threeten.bp.LocalDate

/**
 * The newer voucher API, as the upsell checkout calls it: the nights offer of a Plus activity, the
 * free, bed-bank and paid bookings of a voucher and the booking it then holds. Each call blocks:
 * callers run it off the main thread. Errors are the ApiClient's ClientException/ServerException.
 */
class SessionStore(basePath: String) : ApiClient(basePath) {

    /**
     * The product and activity ids go into the path and the date range into the query. An empty
     * reply throws instead of returning null.
     */
    fun fetchNights(productId: String, activityId: String, startDate: LocalDate, endDate: LocalDate): ActivityNights =
        request("GET", "v2/product/$productId/activities/$activityId/nights",
            query = mapOf("startDate" to startDate, "endDate" to endDate), returnType = ActivityNights::class.java)!!

    /**
     * Nothing is returned here: success means the call did not throw.
     */
    fun bookFreeVoucher(voucherBookable: VoucherBookable) {
        // request<Unit> only sends the body and parses no reply.
        request<Unit>("POST", "v2/voucher/book", body = voucherBookable)
    }

    /**
     * Books the voucher against a bed-bank offer named by the three codes.
     */
    fun bookBedbanksVoucher(
        productCode: String,
        rateCode: String,
        resourceCode: String,
        bedbanksBookableVoucher: BedbanksBookableVoucher
    ) {
        // The three codes travel as query parameters, alongside the voucher body.
        request<Unit>("POST", "v2/voucher/book/bedbanks",
            query = mapOf("productCode" to productCode, "rateCode" to rateCode, "resourceCode" to resourceCode),
            body = bedbanksBookableVoucher)
    }

    /**
     * An empty reply throws here, so a caller never receives a null PaymentLink.
     */
    fun bookUpsell(voucherBookableUpsell: VoucherBookableUpsell): PaymentLink =
        request("POST", "v2/voucher/book/upsell", body = voucherBookableUpsell, returnType = PaymentLink::class.java)!!

    /**
     * An empty reply becomes OptionalPaymentLink(null). Callers then get a link object whose link
     * is null rather than an exception.
     */
    fun bookSbxPlus(voucherBookableSbxPlus: VoucherBookableSbxPlus): OptionalPaymentLink =
        request("POST", "v2/voucher/book/plus", body = voucherBookableSbxPlus, returnType = OptionalPaymentLink::class.java)
            ?: OptionalPaymentLink(null)

    /**
     * All four selectors go into the query. email is the only nullable one and is passed as given.
     */
    fun fetchBookingDetails(voucherCode: String, partnerName: String, activityId: String, email: String?): BookingDetails =
        request("GET", "v2/voucher/$voucherCode/booking",
            query = mapOf("partnerName" to partnerName, "activityId" to activityId, "email" to email),
            returnType = BookingDetails::class.java)!!
}
