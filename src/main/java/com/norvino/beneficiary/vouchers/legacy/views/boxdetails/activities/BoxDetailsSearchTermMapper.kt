package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import org.threeten.bp.d_2

/**
 * A null box yields a pair of nulls. Each half is also null when its field is absent.
 */
internal object BoxDetailsSearchTermMapper : Function1<Box?, Pair<String?, d_2?>> {
    override fun invoke(box: Box?): Pair<String?, d_2?> =
        box?.filterInformation?.searchTerm to box?.expirationDate
}
