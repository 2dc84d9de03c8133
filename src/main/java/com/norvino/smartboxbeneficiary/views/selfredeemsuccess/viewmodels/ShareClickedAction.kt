/*
 * Singleton action emitted when the self-redeem success share button is clicked.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels

object ShareClickedAction : SelfRedeemSuccessAction()
