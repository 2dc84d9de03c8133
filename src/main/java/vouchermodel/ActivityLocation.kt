package vouchermodel

/**
 * What a voucher's box offers: the product [id], its [name], and whether its activities are
 * stays (booked over nights) or not.
 */
data class ActivityLocation(val id: String, val name: String, val type: LocationType) {
    enum class LocationType { STAY, NON_STAY }
}
