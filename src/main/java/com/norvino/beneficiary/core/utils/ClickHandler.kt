package com.norvino.beneficiary.core.utils

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs [handler] in [scope] on a click. A click that comes while the last handler still runs is
 * ignored, so a double tap acts once.
 */
fun View.setClickHandler(scope: CoroutineScope, handler: suspend (View) -> Unit) {
    var running: Job? = null
    setOnClickListener { view ->
        if (running?.isActive != true) running = scope.launch { handler(view) }
    }
}

/**
 * Turns the input layout and its field on or off together.
 */
fun TextInputLayout.setEnabledState(isEnabled: Boolean) {
    // TextInputLayout hands the state down to its edit text
    this.isEnabled = isEnabled
}
