/*
 * Dialog base that keeps the latest ScreenState pushed through StateHolder; the value is only
 * stored, and the pause and resume overrides just call DialogFragment.
 */
package com.norvino.beneficiary.booking.checkout.dialogfragment

import androidx.fragment.app.DialogFragment
import state.ScreenState
import stateholders.StateHolder

abstract class BaseStatefulDialogFragment : DialogFragment(), StateHolder<ScreenState> {

    private var state: ScreenState? = null

    override fun setState(state: ScreenState) {
        this.state = state
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
    companion object
}
