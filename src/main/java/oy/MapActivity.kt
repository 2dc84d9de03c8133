package oy

/** The voucher a checkout books with: its code, and where its box may be used. */
data class MapActivity(val code: String, val location: Location? = null) {
    data class Location(val title: String)
}
