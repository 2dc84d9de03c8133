/*
 * Holds one page of registered voucher details together with its paging information.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherRegistered(val paging: Pagination, val data: Array<VoucherDetailsRegistered>)
