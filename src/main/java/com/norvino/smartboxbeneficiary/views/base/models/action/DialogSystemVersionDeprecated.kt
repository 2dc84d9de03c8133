/*
 * Action carrying an OperatingSystemState, and two instances with equal states count as equal.
 */
package com.norvino.smartboxbeneficiary.views.base.models.action

import com.norvino.smartboxbeneficiary.system.OperatingSystemManager
import com.norvino.smartboxbeneficiary.views.base.Action

data class DialogSystemVersionDeprecated(val state: OperatingSystemManager.OperatingSystemState) : Action
