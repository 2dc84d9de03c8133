/*
 * Null-tolerant Activity helpers. Address and map position are delegated to the Partner
 * extensions, so a null Activity yields an empty string or LatLng(0.0, 0.0), and isMagazine yields
 * false.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.google.android.gms.maps.model.LatLng
import com.norvino.smartboxbeneficiary.state.states.Activity

fun Activity?.getPartnerDetails(): String {
    return this?.partner.getFullAddress()
}

fun Activity?.getActivityMapCoordinates(): LatLng {
    return this?.partner.getMapCoordinates()
}

fun Activity?.isMagazine(): Boolean {
    return this?.beneficiaryBookingFlow == Activity.BeneficiaryBookingFlow.DELIVERY
}
