/*
 * Shows the screen confirming a cancelled reservation, with a light-themed toolbar and a done
 * button. Both the done button clicks and the toolbar navigation clicks are passed to the view
 * model together, so the view model decides what either one does. Back presses use the default
 * handler with no custom event handling.
 */
package com.norvino.beneficiary.vouchers.legacy.views.cancelledreservation

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import appbar.ToolbarStyler
import appbar.ToolbarTheme
import appbar.navigationClicks
import behaviour.BackPressHandler
import behaviour.DefaultBackPressHandler
import cancelledreservation.ReservationCancelledViewModel
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import kotlinx.android.synthetic.main.activity_reservation_cancelled.*
import resources.R

class ReservationCancelledActivity : BaseNorvinoBehaviourActivity<ReservationCancelledViewModel>() {

    override fun getNavigationHandler(): BackPressHandler = DefaultBackPressHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initToolbar and bindDoneButton because both use synthetic view
        // properties from it.
        setContentView(R.layout.activity_reservation_cancelled)

        initToolbar()
        bindDoneButton()
    }

    override fun createViewModel(): ReservationCancelledViewModel =
        ViewModelProviders.of(this).get(ReservationCancelledViewModel::class.java)

    private fun initToolbar() {
        setSupportActionBar(cancelled_reservation_screen_toolbar)
        ToolbarStyler.applyTheme(supportActionBar, ToolbarTheme.LIGHT)
    }

    fun bindDoneButton() {
        // The view model receives both click sources in one call.
        viewModel.bindDoneClicks(cancelled_reservation_screen_done_button.clicks(), cancelled_reservation_screen_toolbar.navigationClicks())
    }

    companion object
}
