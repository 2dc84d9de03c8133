/*
 * Action carrying an UpdateState, compared by its single state field.
 */
package com.norvino.smartboxbeneficiary.views.base.models.action

import com.norvino.smartboxbeneficiary.system.UpdateManager
import com.norvino.smartboxbeneficiary.views.base.Action

data class DialogUpdateVersion(val state: UpdateManager.Companion.UpdateState) : Action
