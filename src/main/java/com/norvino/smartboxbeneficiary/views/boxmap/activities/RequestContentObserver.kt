/*
 * Observer for request-content events. It only writes a debug log and ignores the Unit value.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import androidx.lifecycle.Observer

import com.norvino.smartboxbeneficiary.system.utilities.Log

object RequestContentObserver : Observer<Unit?> {
    override fun onChanged(t: Unit?) {
        Log.d("BoxMapActivity", "getRequestContent")
    }
}
