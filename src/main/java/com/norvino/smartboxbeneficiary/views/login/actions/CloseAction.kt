/*
 * Singleton login Action that LoginActivity handles by closing the screen.
 */
package com.norvino.smartboxbeneficiary.views.login.actions

import com.norvino.smartboxbeneficiary.views.base.Action

object CloseAction: Action
