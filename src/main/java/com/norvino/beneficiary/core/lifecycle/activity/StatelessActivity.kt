package com.norvino.beneficiary.core.lifecycle.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.navigation2.SettingsLauncher

/**
 * A screen that only shows its layout and keeps no state: the binding's root is its content.
 */
abstract class StatelessActivity<B : ViewBinding> : AppCompatActivity() {

    /**
     * Opens the app's page of the system settings. It is registered in onCreate, because AndroidX
     * refuses a registration once the screen has started.
     */
    val settingsLauncher = SettingsLauncher()

    abstract fun createBinding(): B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing to do on the way back: the screens read what changed when they resume
        settingsLauncher.register(this) { }
        setContentView(createBinding().root)
    }
}
