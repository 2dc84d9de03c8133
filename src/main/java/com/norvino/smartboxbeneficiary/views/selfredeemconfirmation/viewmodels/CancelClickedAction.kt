/*
 * Defines the single action signalled when the user cancels self-redeem confirmation.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.viewmodels

object CancelClickedAction : SelfRedeemAction()
