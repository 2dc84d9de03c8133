/*
 * Shows the screen that confirms a reservation was cancelled. Its toolbar close icon and done
 * button become throttled click streams handed to ReservationCancelledViewModel. The view model
 * sends the user to the homepage for either click, so the activity itself holds no navigation
 * logic.
 */
package com.norvino.smartboxbeneficiary.views.cancelledreservation.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.navigationClicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import kotlinx.android.synthetic.main.activity_reservation_cancelled.*

/**
 * Activity that shows the Cancellation Screen.
 */
class ReservationCancelledActivity : BaseNorvinoBehaviourActivity<ReservationCancelledViewModel>() {

    companion object {
        const val TAG = "ReservationCancelledScreenActivity"
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory
        = ConnectivityBehaviourFactory(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_cancelled)
        initToolbar()
        initClickListeners()
    }

    private fun initToolbar() {
        setSupportActionBar(cancelled_reservation_screen_toolbar)
        // Uses the LIGHT style for the toolbar's close icon.
        supportActionBar.setupToolbarCloseButton(Style.LIGHT)
    }

    // Runs on every onCreate, so a recreated activity binds its new views again; the view model
    // drops the previous subscription first.
    fun initClickListeners() {
        model.bindClicks(
            cancelled_reservation_screen_done_button.clicksThrottle(),
            cancelled_reservation_screen_toolbar.navigationClicksThrottle()
        )
    }

    override fun createViewModel() =
        ViewModelProviders.of(this).get(ReservationCancelledViewModel::class.java)
}
