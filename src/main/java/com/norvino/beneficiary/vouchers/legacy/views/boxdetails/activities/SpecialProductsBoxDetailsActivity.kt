/*
 * Shows box details for special-product vouchers, with the button and stay title taken from the
 * special voucher strings. Its view model is a plain CommonBoxDetailsViewModel, built for the box
 * and voucher ids read from the launch intent.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import factory.BaseViewModelFactory
import res.R
import viewmodels.CommonBoxDetailsViewModel

class SpecialProductsBoxDetailsActivity : CommonBoxDetailsActivity<CommonBoxDetailsViewModel>() {

    companion object

    /**
     * The box is not used, so every box gets the same two texts.
     */
    override fun setupTexts(box: Box) {
        findViewById<Button>(R.id.box_details_search).text =
            getString(R.string.special_vouchers_orange_button)
        findViewById<TextView>(R.id.stay_layout_title).text =
            getString(R.string.special_vouchers_message)
    }

    override fun createViewModel(): CommonBoxDetailsViewModel {
        // The factory lambda runs only when no view model is stored for this activity yet, so a
        // recreated activity keeps the existing instance and its ids.
        readBoxIds(intent).let { (boxId, voucherId) ->
            return ViewModelProviders.of(
                this,
                BaseViewModelFactory {
                    CommonBoxDetailsViewModel(
                        application,
                        boxId,
                        voucherId,
                        javaClass.simpleName
                    )
                }
            ).get(CommonBoxDetailsViewModel::class.java)
        }
    }
}
