/*
 * Shows the box-details variant for dog boxes, using the plain CommonBoxDetailsViewModel and the
 * special-voucher button and message texts. The box id comes from the launching intent and is
 * passed into the view model through a factory. Because ViewModelProviders keeps the instance
 * across configuration changes, the factory lambda runs only when no model exists yet.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.CommonBoxDetailsViewModel

class DogBoxDetailsActivity: CommonBoxDetailsActivity<CommonBoxDetailsViewModel>() {

    companion object {
        const val TAG = "DogBoxDetailsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun updateTextInformation(box: Box) {
        Log.d(TAG, "updateTextInformation")
        // The box argument is not used, so every box shows the same two fixed strings.
        findViewById<Button>(R.id.box_details_search).text = getString(R.string.special_vouchers_orange_button)
        findViewById<TextView>(R.id.stay_layout_title).text = getString(R.string.special_vouchers_message)
    }

    override fun createViewModel(): CommonBoxDetailsViewModel {
        // The extra key must match the one used by whatever starts this screen.
        val boxId: String = intent.getStringExtra("BaseBoxDetailsActivity.currentBoxId")
        Log.d(TAG, "createViewModel")
        return ViewModelProviders.of(this, BaseViewModelFactory {
            CommonBoxDetailsViewModel(application, boxId)
        }).get(CommonBoxDetailsViewModel::class.java)
    }
}
