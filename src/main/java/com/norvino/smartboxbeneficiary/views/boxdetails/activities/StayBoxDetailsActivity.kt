/*
 * Shows the box-details variant for stay boxes, backed by StayBoxDetailsViewModel and using the
 * book-online button and stay-message texts. The box id is read from the launching intent and
 * handed to the view model through a factory. ViewModelProviders keeps the instance across
 * configuration changes, so that factory is invoked only the first time.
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
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.StayBoxDetailsViewModel

class StayBoxDetailsActivity: CommonBoxDetailsActivity<StayBoxDetailsViewModel>() {

    companion object {
        const val TAG = "StayBoxDetailsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun updateTextInformation(box: Box) {
        Log.d(TAG, "updateTextInformation")
        // The box argument is ignored, and the texts depend only on this being a stay screen.
        findViewById<Button>(R.id.box_details_search).text = getString(R.string.box_details_book_online_now)
        findViewById<TextView>(R.id.stay_layout_title).text = getString(R.string.box_details_stay_message_title)
    }

    override fun createViewModel(): StayBoxDetailsViewModel {
        // The extra key must match the one used by whatever starts this screen.
        val boxId: String = intent.getStringExtra("BaseBoxDetailsActivity.currentBoxId")
        Log.d(TAG, "createViewModel")
        return ViewModelProviders.of(this, BaseViewModelFactory {
            StayBoxDetailsViewModel(application, boxId)
        }).get(StayBoxDetailsViewModel::class.java)
    }
}
