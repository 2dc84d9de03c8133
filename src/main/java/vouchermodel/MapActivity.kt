package vouchermodel

/** A voucher (its serial [id]) and the box it opens. */
data class MapActivity(val id: String, val location: ActivityLocation?)
