/*
 * Backs the cancellation screen with a view model that keeps no state of its own.
 */
package com.norvino.smartboxbeneficiary.views.cancelreservation.viewmodels

import android.app.Application
import android.os.Bundle
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoViewModel

class CancelReservationViewModel constructor(application: Application) : BaseNorvinoViewModel(application) {

    /**
     * Both hooks are empty, so nothing is written to or read from the bundle.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

}
