/*
 * Action with no data, and as a plain class it compares by identity.
 */
package com.norvino.smartboxbeneficiary.views.base.models.action

import com.norvino.smartboxbeneficiary.views.base.Action

class SwitchView : Action
