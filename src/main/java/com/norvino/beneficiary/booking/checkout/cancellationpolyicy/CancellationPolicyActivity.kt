/*
 * Activity for the cancellation policy screen with no state of its own; it only supplies the
 * inflated view binding to StatelessActivity.
 */
package com.norvino.beneficiary.booking.checkout.cancellationpolyicy

import android.view.LayoutInflater
import com.norvino.beneficiary.core.lifecycle.activity.StatelessActivity
import app.ui.binding.CancellationPolicyBinding

class CancellationPolicyActivity : StatelessActivity<CancellationPolicyBinding>() {

    override fun inflateBinding(): CancellationPolicyBinding {
        return CancellationPolicyBinding.inflate(LayoutInflater.from(this))
    }
}
