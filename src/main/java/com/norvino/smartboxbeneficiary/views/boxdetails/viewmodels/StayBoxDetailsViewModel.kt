/*
 * Adds only a TAG constant to CommonBoxDetailsViewModel, passing the application and box id
 * straight through.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels

import android.app.Application

class StayBoxDetailsViewModel(application: Application, currentBoxId: String) : CommonBoxDetailsViewModel(application, currentBoxId) {
    companion object {
        const val TAG = "StayBoxDetailsViewModel"
    }
}
