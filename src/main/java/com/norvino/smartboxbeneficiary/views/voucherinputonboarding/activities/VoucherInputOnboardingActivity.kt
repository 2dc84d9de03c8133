/*
 * Shows the onboarding screen that comes before voucher scanning. It lays out a toolbar with a
 * back chevron, a title and formatted info text, and hands the next button clicks and the toolbar
 * navigation clicks to its view model. Back presses are sent to the model instead of the
 * framework. The model ends them with a GoBackOneScreen event, and the behaviour factory here
 * turns that event into the platform's back handling. The view model comes from
 * ViewModelProviders, so it outlives configuration changes of the activity.
 */
package com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.viewmodels.VoucherInputOnboardingViewModel
import kotlinx.android.synthetic.main.activity_voucher_input_onboarding.*

class VoucherInputOnboardingActivity : BaseNorvinoBehaviourActivity<VoucherInputOnboardingViewModel>() {

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_voucher_input_onboarding)

        // The title is left empty so no activity label appears in the toolbar.
        title = ""
        // The toolbar comes from the layout set just above, so this call must follow
        // setContentView.
        setSupportActionBar(scan_info_pre_toolbar)
        supportActionBar?.apply {
            setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        }

        // region bindings
        model.bindClicks(
                scan_info_pre_next_button.clicksThrottle(),
                RxToolbar.navigationClicks(scan_info_pre_toolbar).throttleUnit()
        )

        scan_info_pre_title.text = getString(R.string.register_box_tutorial_title)
                .replacePlaceholders()

        // The info string is turned into styled text, while the title only has its placeholders
        // replaced.
        scan_info_pre_text.text = getString(R.string.register_box_tutorial_info)
                .toSpanned()

    }

    // endregion

    // region behaviours

    override fun getBehaviourFactory(): ActivityBehaviourFactory =
            ConnectivityBehaviourFactory(this) {
                // The handler returns true when it handles the event here. GoBackOneScreen reaches
                // super.onBackPressed here, which the override below never calls itself.
                when(it) {
                    is ScreenEvent.GoBackOneScreen -> {
                        super.onBackPressed()
                        true
                    }
                    else -> false
                }
            }

    // endregion

    // region viewModel creation

    override fun createViewModel() = ViewModelProviders.of(this).get(VoucherInputOnboardingViewModel::class.java)

    // endregion

    // region processes

    override fun onBackPressed() {
        // The model may first restore the current box, and then it requests GoBackOneScreen.
        model.backPressed()
    }

    // endregion
}
