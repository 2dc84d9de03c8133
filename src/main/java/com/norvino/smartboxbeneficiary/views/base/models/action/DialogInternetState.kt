/*
 * Action carrying an internet ConnectionState, equal whenever the states are equal.
 */
package com.norvino.smartboxbeneficiary.views.base.models.action

import com.norvino.smartboxbeneficiary.system.InternetManager
import com.norvino.smartboxbeneficiary.views.base.Action

data class DialogInternetState(val state: InternetManager.ConnectionState) : Action
