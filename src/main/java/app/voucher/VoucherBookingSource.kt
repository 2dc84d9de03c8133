/*
 * Declares a lookup of LocalBookingDetails by voucher, partner and experience ids, emitted through
 * an RxJava Single.
 */
package app.voucher

import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalBookingDetails
import io.reactivex.Single as u_2

interface VoucherBookingSource {
    fun fetchLocalBookingDetails(
        voucherId: String,
        partnerId: String,
        experienceId: String,
    ): u_2<LocalBookingDetails>
}
