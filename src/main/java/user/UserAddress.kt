package user

import customer.CustomerInfo

/**
 * The details the account left with the shop: the e-mail its orders go to and its last address.
 */
data class UserAddress(val email: String, val customerInfo: CustomerInfo)
