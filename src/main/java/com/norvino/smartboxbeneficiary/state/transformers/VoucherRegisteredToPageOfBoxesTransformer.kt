/*
 * Turns a Single of VoucherRegistered into a Single of one BoxesActions.Page of Box values. Each
 * voucher in data becomes one Box, in the same order. The list is wrapped with the response's
 * paging.totalCount and the offset given at construction. Missing product details fall back to
 * defaults: NON_STAY type, null name and description, no images. The offset comes from the caller,
 * not from the response, so the caller must pass the offset that was requested.
 */
package com.norvino.smartboxbeneficiary.state.transformers

import com.norvino.smartboxbeneficiary.api.model.VoucherRegistered
import com.norvino.smartboxbeneficiary.extensions.models.toBoxCustomType
import com.norvino.smartboxbeneficiary.extensions.models.toBoxStatus
import com.norvino.smartboxbeneficiary.extensions.models.toType
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * offset goes into the resulting Page unchanged and is never compared with
 * voucherRegistered.paging.
 */
class VoucherRegisteredToPageOfBoxesTransformer(val offset: Int) : SingleTransformer<VoucherRegistered, BoxesActions.Page<Box>> {

    companion object {

        const val TAG = "VoucherRegisteredToPageOfBoxesTransformer"
    }

    override fun apply(upstream: Single<VoucherRegistered>): SingleSource<BoxesActions.Page<Box>> {
        // The mapping runs synchronously inside flatMap and is wrapped back with Single.just, so
        // an upstream error passes straight through with nothing mapped.
        return upstream.flatMap { voucherRegistered ->
            Log.v(TAG, "convert(VoucherRegistered -> Page<Box>) offset($offset) Paging(${voucherRegistered.paging}) ${voucherRegistered.data.size}")
            // An empty data list gives a page with no boxes that still carries totalCount; a
            // status that toBoxStatus maps to null becomes VALID.
            val boxes = voucherRegistered.data.map { voucher ->

                Box(
                    voucher.id,
                    voucher.confirmationCode,
                    voucher.product?.toType() ?: Box.Type.NON_STAY,
                    voucher.status.toBoxStatus() ?: Box.Status.VALID,
                    voucher.expirationDate,
                    voucher.product?.description,
                    "",
                    isBooked = voucher.isBooked,
                    isRedeemed = voucher.isRedeemed,
                    isInvoiced = voucher.isInvoiced,
                    bookingUrl = voucher.bookingUrl,
                    exchangeUrl = voucher.exchangeUrl,
                    isReservable = voucher.product?.isReservable,
                    customType = voucher.product?.toBoxCustomType(),
                    productId = voucher.product?.id,
                    name = voucher.product?.name,
                    images = voucher.product?.images?.map {
                        // A null product or null images list both give an empty arrayListOf(), so
                        // images is never null.
                        ItemImage(it.url)
                    } ?: arrayListOf(),
                    booking = voucher.booking?.let { booking ->
                        BoxBookingDetails(
                            booking.experience.id, booking.partner.id, booking.date
                        )
                    }
                ).also {
                    Log.d(TAG, "box($it)")
                }
            }

            // For example, 10 vouchers with totalCount 45, built with offset 20, give Page(45, 20,
            // ten boxes).
            Single.just(
                BoxesActions.Page(
                    voucherRegistered.paging.totalCount,
                    offset,
                    boxes
                )
            )
        }
    }
}
