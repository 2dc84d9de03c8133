/*
 * Sorts a Box into the section header it is listed under.
 */
package com.norvino.smartboxbeneficiary.views.base.utils

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isActive
import com.norvino.smartboxbeneficiary.extensions.isExpired
import com.norvino.smartboxbeneficiary.extensions.isInactive
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.isUpcoming
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * headerTitle is a string resource id, and it is null only for NONE.
 */
enum class HeaderType(val headerTitle: Int?) {
    NONE(null) ,
    UPCOMING(R.string.homepage_section_title_upcoming) ,
    ACTIVE(R.string.homepage_section_title_active) ,
    REDEEMED(R.string.homepage_section_title_redeemed) ,
    EXPIRED(R.string.homepage_section_title_expired) ,
    INACTIVE(R.string.homepage_section_title_inactive);

    companion object {
        /**
         * The checks run in order, and the first match wins. A box that is both inactive and
         * expired, for example, becomes INACTIVE and never EXPIRED.
         */
        fun getHeaderType(box: Box): HeaderType {
            // Logs the box's booking, invoicing, redemption, status and reservable flags on every
            // call at verbose level.
            Log.v("VOUCHER" , "${box.isBooked} ${box.isInvoiced} ${box.isRedeemed} ${box.status} ${box.isReservable}")

            return when {
                box.isInactive() -> INACTIVE
                box.isExpired() -> EXPIRED
                box.isRedeemed() -> REDEEMED
                box.isUpcoming() -> UPCOMING
                box.isActive() -> ACTIVE
                else -> NONE
            }
        }
    }
}
