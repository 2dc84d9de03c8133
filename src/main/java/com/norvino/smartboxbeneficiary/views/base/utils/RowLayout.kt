/*
 * Maps each kind of list row to the layout resource it inflates; several kinds share
 * rv_activity_row, so the enum constant, not the layout id, tells them apart.
 */
package com.norvino.smartboxbeneficiary.views.base.utils

import com.norvino.smartboxbeneficiary.R

enum class RowLayout(val layout: Int) {
    HEADER(R.layout.rv_header_row),
    SELF_REDEEM_TITLE(R.layout.rv_self_redeem_title),
    ACTIVITY(R.layout.rv_activity_row),
    ACTIVITY_LOADING(R.layout.rv_activity_loading_row),
    ACTIVITY_SELFREDEEM(R.layout.rv_activity_row),
    ACTIVITY_SPACER(R.layout.rv_sort),
    ACTIVITY_HIDDEN(R.layout.rv_activity_hidden),
    ACTIVITY_SKELETON(R.layout.rv_activity_row),
    ACTIVITY_START(R.layout.rv_activity_row_start),
    ACTIVITY_NO_RESULT(R.layout.rv_experience_row_no_results);

    /**
     * Prints only the layout id, so ACTIVITY, ACTIVITY_SELFREDEEM and ACTIVITY_SKELETON produce
     * identical strings.
     */
    override fun toString(): String = "RowLayout(layout=$layout)"
}
