package com.norvino.beneficiary.domain.vouchers.model

/**
 * The buy entry of the vouchers list.
 */
object BuyProduct
