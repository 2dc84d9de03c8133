/*
 * Action carrying a MaintenanceModeState, compared by value through the data class.
 */
package com.norvino.smartboxbeneficiary.views.base.models.action

import com.norvino.smartboxbeneficiary.system.MaintenanceModeManager
import com.norvino.smartboxbeneficiary.views.base.Action

data class DialogMaintenanceMode(val state: MaintenanceModeManager.MaintenanceModeState) : Action
