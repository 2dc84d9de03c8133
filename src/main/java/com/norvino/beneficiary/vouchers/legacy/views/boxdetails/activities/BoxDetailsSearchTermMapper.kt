/*
 * Maps a possibly null Box to its filter's search term and its expiration date; a null box or
 * filter gives null parts.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import com.norvino.smartboxbeneficiary.state.states.Box
import org.threeten.bp.LocalDateTime

internal object BoxDetailsSearchTermMapper : Function1<Box?, Pair<String?, LocalDateTime?>> {
    override fun invoke(box: Box?): Pair<String?, LocalDateTime?> =
        box?.filter?.searchTerm to box?.expirationDate
}
