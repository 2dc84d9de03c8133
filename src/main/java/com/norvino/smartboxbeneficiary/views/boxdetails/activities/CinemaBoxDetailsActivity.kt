/*
 * Shows the common box details screen for cinema boxes. It replaces the search button and stay
 * title texts with special-voucher strings, and it builds its view model from a box id taken from
 * the launching intent.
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

class CinemaBoxDetailsActivity: CommonBoxDetailsActivity<CommonBoxDetailsViewModel>() {

    companion object {
        const val TAG = "CinemaBoxDetailsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // The log call comes before super, so it is written before any base setup runs.
        super.onCreate(savedInstanceState)
    }

    override fun updateTextInformation(box: Box) {
        Log.d(TAG, "updateTextInformation")
        // The box argument is not read, so every box gets the same two texts.
        findViewById<Button>(R.id.box_details_search).text = getString(R.string.special_vouchers_orange_button)
        findViewById<TextView>(R.id.stay_layout_title).text = getString(R.string.special_vouchers_message)
    }

    override fun createViewModel(): CommonBoxDetailsViewModel {

        // The launching intent must carry the id under the key
        // BaseBoxDetailsActivity.currentBoxId.
        val boxId: String = intent.getStringExtra("BaseBoxDetailsActivity.currentBoxId")

		Log.d(TAG, "createViewModel")

        // ViewModelProviders returns the instance already stored for this activity when there is
        // one, so the factory lambda and its box id are used only when no instance exists yet, for
        // example not after a rotation.
        return ViewModelProviders.of(
                this,
                BaseViewModelFactory {
                    CommonBoxDetailsViewModel(this.application, boxId)
                }
        )
                .get(CommonBoxDetailsViewModel::class.java)
    }

}
