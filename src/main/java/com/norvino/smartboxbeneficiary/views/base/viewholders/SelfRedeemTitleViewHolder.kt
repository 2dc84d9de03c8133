/*
 * Shows the current box's name as the header of the self-redeem list, read from the global store
 * rather than from the row.
 */
package com.norvino.smartboxbeneficiary.views.base.viewholders

import android.view.View
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.utils.RowData

class SelfRedeemTitleViewHolder(itemView: View) : BaseViewHolder(itemView) {
    override fun <T> displayRow(row: RowData<T>) {
        // The row is ignored; a state that is not a NorvinoState throws, and with no current box
        // the title gets null.
        itemView.findViewById<TextView>(R.id.self_redeem_activities_list_box_title).text =
                (mainStore.state as NorvinoState).boxes.getCurrentBox()?.name
    }
}
