package app.checkout.ui

import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalRestrictions

/**
 * Mapper for converting [LocalRestrictions] to [RestrictionInfo].
 */
fun LocalRestrictions.toRestrictionInfos(): List<RestrictionInfo> = restrictions.map {
    // Order and duplicates are kept; each item starts with headerIndex 0.
    RestrictionInfo(it)
}
