package com.norvino.beneficiary.vouchers.home.list

/**
 * What the user does with a voucher of the list.
 */
enum class VoucherAction {
    OPEN
}
