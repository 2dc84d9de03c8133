/*
 * Turns a nullable Partner's latitude and longitude into Doubles and combines them through
 * multipleLet into a nullable map LatLng.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.google.android.gms.maps.model.LatLng
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.Partner

val Partner?.coordinates: LatLng?
    get() {
        val latitude = (this?.latitude)?.toDouble()
        val longitude = (this?.longitude)?.toDouble()

        return multipleLet(latitude, longitude) { l1, l2 -> LatLng(l1, l2) }
    }
