/*
 * Closed set of click actions the self-redeem success screen can emit.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels

sealed class SelfRedeemSuccessAction
