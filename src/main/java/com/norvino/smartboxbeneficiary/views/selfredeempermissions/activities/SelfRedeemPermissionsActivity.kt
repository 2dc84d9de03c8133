/*
 * Shows a screen telling the user that location access is missing during a self redeem, with a
 * button that opens the app's page in the system settings. onCreate calls the base class first,
 * then sets up the layout, toolbar and message, and only then attaches the click listener. State
 * updates from the base class are dropped while the inherited rebooted flag is set.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempermissions.activities

import android.os.Bundle
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.routing.OpenAppSettingsCommand
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.activities.BaseStatefulActivity
import kotlinx.android.synthetic.main.activity_self_redeem_permissions.*

/**
 * Activity which displays the informations about the missing permissions while doing a self redeem
 */

class SelfRedeemPermissionsActivity :
        BaseStatefulActivity() {

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        // Must run after initLayout, because the synthetic view accessors look up views in the
        // content view set there.
        initClickListeners()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private setup
    ///////////////////////////////////////////////////////////////////////////

    private fun initLayout() {

        setContentView(R.layout.activity_self_redeem_permissions)

        /// AppBar
        setSupportActionBar(self_redeem_permissions_toolbar)
        supportActionBar?.apply {
            setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        }
        // The empty title leaves only the back chevron visible in the toolbar.
        title = ""

        // Message
        self_redeem_permissions_message.text = getString(R.string.self_redeem_no_location_access_description).replacePlaceholders()

    }

    private fun initClickListeners() {
        // The settings button only opens the system settings page; the screen itself is not closed
        // here.
        self_redeem_permissions_settings.setOnClickListener {

            // Launch settings page of NorviNo
            OpenAppSettingsCommand(this).navigate()
        }
    }

    override fun newState(state: NorvinoState) {
        // While rebooted is true, each state update is ignored; otherwise the base class handles
        // it.
        if (rebooted)
            return

        super.newState(state)
    }

}
