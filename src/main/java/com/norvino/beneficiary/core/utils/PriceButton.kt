package com.norvino.beneficiary.core.utils

import android.os.SystemClock
import com.google.android.material.button.MaterialButton
import com.norvino.smartboxbeneficiary.R

/**
 * Makes the button the one that buys: "Pay with" when [showPayWith], and [action] on a tap, at
 * most once each [interval] milliseconds.
 */
fun MaterialButton.setPriceButton(interval: Long, showPayWith: Boolean, action: () -> Unit) {
    if (showPayWith) setText(R.string.btn_pay_with)
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= interval) {
            last = now
            action()
        }
    }
}
