/*
 * Shows the reservation-cancellation screen: onCreate inflates the layout, then installs the
 * layout's toolbar as the action bar with a dark close button, and createViewModel supplies a
 * CancelReservationViewModel.
 */
package com.norvino.smartboxbeneficiary.views.cancelreservation.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoViewModelActivity
import com.norvino.smartboxbeneficiary.views.cancelreservation.viewmodels.CancelReservationViewModel

class CancelReservationActivity : BaseNorvinoViewModelActivity<CancelReservationViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_reservation)
        initToolbar()
    }

    private fun initToolbar() {
        // setSupportActionBar has to run first, because the next line reads supportActionBar and
        // would otherwise configure a different action bar or none.
        setSupportActionBar(findViewById<Toolbar>(R.id.cancel_reservation_toolbar))
        supportActionBar.setupToolbarCloseButton(Style.DARK)
    }

    override fun createViewModel(): CancelReservationViewModel {
        // ViewModelProviders scopes the instance to this activity, so the same view model is
        // returned across configuration changes instead of a new one.
        return ViewModelProviders.of(this).get(CancelReservationViewModel::class.java)
    }

}
