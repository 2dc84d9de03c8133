package com.norvino.beneficiary.core.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvino.smartboxbeneficiary.system.UpdateManager

/** The force-update screen: the program's update dialog, which only leads to the store. */
class AppForceUpdateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UpdateManager.showUpdateDialog(this, UpdateManager.Companion.UpdateState.FORCE)
    }
}
