/*
 * Copies each partner field of the API response one to one into the app's Partner state model,
 * with no defaults or conversion.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.api.model.PartnerDetails
import com.norvino.smartboxbeneficiary.state.states.Partner

fun PartnerDetails.toPartner(): Partner {
    return Partner(
        id = id,
        name = name,
        address = address,
        city = city,
        postalCode = postalCode,
        regionName = regionName,
        phoneNumber = phoneNumber,
        latitude = latitude,
        longitude = longitude
    )
}
