package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsAuthentication
import com.norvino.smartboxbeneficiary.state.states.Box

/**
 * Translates a voucher status from the authentication response into the app's Box.Status.
 */
fun VoucherDetailsAuthentication.Status.toBoxStatus(): Box.Status {
    return when (this) {
        // GENERATE becomes LOADED and ACTIVATE becomes VALID, and the other values map to their
        // matching Box states. The when has no else, so a new status value breaks compilation
        // until it is mapped here.
        VoucherDetailsAuthentication.Status.GENERATE -> Box.Status.LOADED
        VoucherDetailsAuthentication.Status.ACTIVATE -> Box.Status.VALID
        VoucherDetailsAuthentication.Status.EXPIRE -> Box.Status.EXPIRED
        VoucherDetailsAuthentication.Status.SUSPEND -> Box.Status.SUSPENDED
        VoucherDetailsAuthentication.Status.BURN -> Box.Status.BURNED
        VoucherDetailsAuthentication.Status.REFUND -> Box.Status.REFUNDED
    }
}
