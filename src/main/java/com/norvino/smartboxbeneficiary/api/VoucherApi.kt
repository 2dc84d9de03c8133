/*
 * Wraps each voucher endpoint in a single ApiClient.request call. Lookups return a Single holding
 * the parsed model, while register, book and redeem return a Completable that ignores any body.
 * Each call blocks on the io scheduler and delivers on the main thread. A 4xx response becomes
 * ClientException and any other failure becomes ServerException, and either one reaches the
 * subscriber as the stream's error.
 */
package com.norvino.smartboxbeneficiary.api

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.api.model.ProductDetails
import com.norvino.smartboxbeneficiary.api.model.VoucherAuthenticate
import com.norvino.smartboxbeneficiary.api.model.VoucherBookable
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsAuthentication
import com.norvino.smartboxbeneficiary.api.model.VoucherRedeem
import com.norvino.smartboxbeneficiary.api.model.VoucherRegister
import com.norvino.smartboxbeneficiary.api.model.VoucherRegistered
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Vouchers (boxes): look-up and authentication work without a token (retail mode); register,
 * list, book and redeem act for the logged-in beneficiary.
 */
class VoucherApi(basePath: String) : ApiClient(basePath) {

    /**
     * This GET sends no body, so the path and the three query values are all the request carries.
     */
    fun getProductFromVoucherAsync(voucherCode: String, brand: String, country: String, language: String): Single<ProductDetails> =
        async {
            request("GET", "voucher/$voucherCode/product",
                query = mapOf("brand" to brand, "country" to country, "lang" to language),
                returnType = ProductDetails::class.java)!!
        }

    /**
     * The language travels as the lang query value, while the credentials go in the JSON body.
     */
    fun authenticateVoucherAsync(body: VoucherAuthenticate, language: String): Single<VoucherDetailsAuthentication> =
        async {
            request("POST", "voucher/authenticate", query = mapOf("lang" to language), body = body,
                returnType = VoucherDetailsAuthentication::class.java)!!
        }

    fun registerVoucherAsync(body: VoucherRegister): Completable =
        asyncCompletable { request<Unit>("POST", "voucher/register", body = body) }

    /**
     * offset and limit page through the registered list. Being Ints they are never null, so both
     * always reach the query: offset 20 with limit 10 sends offset=20&limit=10.
     */
    fun getRegisteredVouchersAsync(language: String, offset: Int, limit: Int): Single<VoucherRegistered> =
        async {
            request("GET", "voucher/registered",
                query = mapOf("lang" to language, "offset" to offset, "limit" to limit),
                returnType = VoucherRegistered::class.java)!!
        }

    fun getBookingDetailsAsync(voucherCode: String, partnerId: String, experienceId: String): Single<BookingDetails> =
        async {
            request("GET", "voucher/$voucherCode/booking",
                query = mapOf("partnerId" to partnerId, "experienceId" to experienceId),
                returnType = BookingDetails::class.java)!!
        }

    /**
     * Booking, redeeming and registering expect nothing back, so request<Unit> with no return type
     * discards whatever body arrives.
     */
    fun performBookingAsync(body: VoucherBookable): Completable =
        asyncCompletable { request<Unit>("POST", "voucher/book", body = body) }

    fun redeemVoucherAsync(body: VoucherRedeem): Completable =
        asyncCompletable { request<Unit>("POST", "voucher/redeem", body = body) }
}
