/*
 * Root of the closed set of actions the confirmation screen signals.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.viewmodels

sealed class SelfRedeemAction
