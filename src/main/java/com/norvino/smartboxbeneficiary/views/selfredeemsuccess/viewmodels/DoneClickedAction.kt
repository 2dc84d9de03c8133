/*
 * Singleton action emitted when the self-redeem success done button is clicked.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels

object DoneClickedAction : SelfRedeemSuccessAction()
