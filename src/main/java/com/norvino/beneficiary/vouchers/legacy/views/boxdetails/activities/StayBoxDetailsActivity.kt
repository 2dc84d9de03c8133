/*
 * Shows box details for stay vouchers, with texts offering online booking. It builds a
 * StayBoxDetailsViewModel for the box and voucher ids read from the launch intent.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import factory.BaseViewModelFactory
import res.R
import viewmodels.StayBoxDetailsViewModel

class StayBoxDetailsActivity : CommonBoxDetailsActivity<StayBoxDetailsViewModel>() {

    companion object

    /**
     * The box is not used; both texts are fixed, and the base class then stores the button text.
     */
    override fun setupTexts(box: Box) {
        findViewById<Button>(R.id.box_details_search).text =
            getString(R.string.box_details_book_online_now)
        findViewById<TextView>(R.id.stay_layout_title).text =
            getString(R.string.box_details_stay_message_title)
    }

    override fun createViewModel(): StayBoxDetailsViewModel {
        // The factory lambda runs only when no view model is stored for this activity, so the ids
        // from the first launch stay in use after recreation.
        readBoxIds(intent).let { (boxId, voucherId) ->
            return ViewModelProviders.of(
                this,
                BaseViewModelFactory {
                    StayBoxDetailsViewModel(
                        application,
                        boxId,
                        voucherId,
                        javaClass.simpleName
                    )
                }
            ).get(StayBoxDetailsViewModel::class.java)
        }
    }
}
