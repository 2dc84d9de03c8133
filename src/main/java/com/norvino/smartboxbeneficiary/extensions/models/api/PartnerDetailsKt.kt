package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.api.model.PartnerDetails
import com.norvino.smartboxbeneficiary.state.states.Partner

fun PartnerDetails.toPartner(): Partner {
    // postalCode becomes postCode and regionName becomes country.
    return Partner(
        id = id,
        name = name,
        address = address,
        city = city,
        postCode = postalCode,
        country = regionName,
        phone = phoneNumber,
        latitude = latitude,
        longitude = longitude
    )
}
