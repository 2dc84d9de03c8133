/*
 * Derives a Box's type and optional custom type from product fields of the voucher details.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsProduct
import com.norvino.smartboxbeneficiary.state.states.Box

fun VoucherDetailsProduct.toType(): Box.Type {
    // A null isReservable counts as not reservable and gives NON_STAY.
    return if (isReservable == true) Box.Type.STAY else Box.Type.NON_STAY
}

fun VoucherDetailsProduct.toBoxCustomType(): Box.CustomType? {
    // Only these two exact, case-sensitive strings are recognised. Any other value, including
    // null, gives no custom type.
    return when(customType) {
        "extra shipping form" -> Box.CustomType.DOG_BOX
        "cinema" -> Box.CustomType.CINEMA_BOX
        else -> null
    }
}
