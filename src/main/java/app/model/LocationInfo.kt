package app.model

import com.norvino.smartboxbeneficiary.state.states.Coordinates

/** Where a partner is: its address and its place on the map. */
data class LocationInfo(
    val city: String?,
    val address: String?,
    val regionName: String?,
    val postalCode: String?,
    val coordinates: Coordinates
)
