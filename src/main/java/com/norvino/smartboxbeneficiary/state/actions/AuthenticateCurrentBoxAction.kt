/*
 * Re-authenticates the box held in state.boxes.tempBox by dispatching BoxesActions.authenticateBox
 * with that box's voucher code and the new confirmation code, forwarding the tracking actions and
 * error title unchanged.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import tw.geothings.rekotlin.StoreType

internal class AuthenticateCurrentBoxAction(
        private val voucherConfirmationCode: String,
        private val failAction: TrackingActions?,
        private val successAction: TrackingActions?,
        private val errorTitle: Int
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
  override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
    val box = state.boxes.tempBox
    // Without a temp box nothing is dispatched and the call has no effect.
    if (box != null) {
      store.dispatch(BoxesActions.authenticateBox(box.voucherCode, voucherConfirmationCode, failAction, successAction, errorTitle))
    }
    return null
  }
}
