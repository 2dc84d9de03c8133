package com.norvino.beneficiary.core.app

import androidx.appcompat.app.AppCompatActivity
import com.norvino.smartboxbeneficiary.system.UpdateManager

/**
 * The force-update screen: the program's update dialog, which only leads to the store. Back from
 * the store, the dialog shows again, so the forced update stays in force.
 */
class AppForceUpdateActivity : AppCompatActivity() {
    // False once the dialog's button has led to the store (and dismissed the dialog)
    private var isDialogShown = false

    override fun onResume() {
        super.onResume()
        if (!isDialogShown) {
            isDialogShown = true
            UpdateManager.showUpdateDialog(this, UpdateManager.Companion.UpdateState.FORCE, onHardUpdate = { isDialogShown = false })
        }
    }
}
