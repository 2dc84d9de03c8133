package com.norvino.beneficiary.domain.legacy.vouchers.register

/**
 * How the voucher number reaches the register screens: read from the box by the camera, or typed.
 */
enum class VoucherRegisterModeLegacy {
    AUTOMATIC,
    MANUAL
}
