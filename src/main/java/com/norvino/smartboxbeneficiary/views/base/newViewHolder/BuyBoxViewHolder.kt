/*
 * Shows the buy-box row, whose single shop button publishes ClickBuyBoxAction on the shared
 * subject. create inflates the layout, and bind wires the tap.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import io.reactivex.subjects.PublishSubject

class BuyBoxViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): BuyBoxViewHolder =
            BuyBoxViewHolder(parentView.inflate(R.layout.rv_buy_box), subject)
    }

    private val shopNow: Button = itemView.findViewById(R.id.rv_buy_box_button)

    /**
     * Only wires the button, because this row shows no per-item data.
     */
    fun bind() {
        initClickListeners()
    }

    fun initClickListeners() {
        shopNow.bindThrottledTouch {
            subject.onNext(ClickBuyBoxAction)
        }
    }
}
