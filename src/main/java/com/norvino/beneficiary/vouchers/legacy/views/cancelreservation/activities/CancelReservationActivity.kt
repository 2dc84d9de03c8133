/*
 * Shows the cancel reservation screen: it sets its layout and gives the toolbar the dark theme.
 * Unlike the two behaviour activities, it extends the plain view-model base class and defines no
 * back-press handler.
 */
package com.norvino.beneficiary.vouchers.legacy.views.cancelreservation.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import appbar.ToolbarStyler
import appbar.ToolbarTheme
import cancelreservation.CancelReservationViewModel
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoViewModelActivity
import kotlinx.android.synthetic.main.activity_cancel_reservation.*
import resources.R

class CancelReservationActivity : BaseNorvinoViewModelActivity<CancelReservationViewModel>() {

    override fun createViewModel(): CancelReservationViewModel =
        ViewModelProviders.of(this).get(CancelReservationViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before initToolbar reads the synthetic toolbar property.
        setContentView(R.layout.activity_cancel_reservation)

        initToolbar()
    }

    private fun initToolbar() {
        setSupportActionBar(cancel_reservation_toolbar)
        ToolbarStyler.applyTheme(supportActionBar, ToolbarTheme.DARK)
    }
}
