package listitems

import com.norvino.beneficiary.domain.vouchers.model.Voucher

/**
 * The rows of the vouchers list: a voucher, the footer with the buy entry, and the row shown in
 * place of vouchers when there are none.
 */
class VoucherItem(private val voucher: Voucher) {
    fun voucher() = voucher
}

class ListFooterItem

class CustomerDetailsViewModel
