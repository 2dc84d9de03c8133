package app.voucher

import app.model.CountryInfo
import images.ImageModel
import app.model.UniverseInfo

/** The box of a voucher: what it offers, where, for how many people and how many nights at least. */
data class ActivityLocation(
    val id: String,
    val name: String?,
    val description: String?,
    val isReservable: Boolean?,
    val isMixed: Boolean?,
    val isExchangeOnly: Boolean?,
    val customType: String?,
    val universe: UniverseInfo?,
    val images: List<ImageModel>?,
    val countries: List<CountryInfo>?,
    val partnerId: String?,
    val capacity: Int? = null,
    val minimumBookingDuration: Int? = null
)
