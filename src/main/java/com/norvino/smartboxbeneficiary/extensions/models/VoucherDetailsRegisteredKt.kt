/*
 * Translates a voucher status from the registered-voucher response into Box.Status, using the same
 * mapping as the authentication variant.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsRegistered
import com.norvino.smartboxbeneficiary.state.states.Box

/**
 * Every status maps to a non-null value, even though the declared return type allows null.
 */
fun VoucherDetailsRegistered.Status.toBoxStatus(): Box.Status? {
    return when (this) {
        VoucherDetailsRegistered.Status.GENERATE -> Box.Status.LOADED
        VoucherDetailsRegistered.Status.ACTIVATE -> Box.Status.VALID
        VoucherDetailsRegistered.Status.EXPIRE -> Box.Status.EXPIRED
        VoucherDetailsRegistered.Status.SUSPEND -> Box.Status.SUSPENDED
        VoucherDetailsRegistered.Status.BURN -> Box.Status.BURNED
        VoucherDetailsRegistered.Status.REFUND -> Box.Status.REFUNDED
    }
}
