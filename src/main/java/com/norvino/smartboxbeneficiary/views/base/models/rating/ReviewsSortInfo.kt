/*
 * Carries a review sort type and a connection flag, plus the headerIndex that Info requires.
 */
package com.norvino.smartboxbeneficiary.views.base.models.rating

import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class ReviewsSortInfo(
    val sortType: ReviewSortType,
    val isConnected: Boolean
) : Info {
    override var headerIndex: Int = 0
}
