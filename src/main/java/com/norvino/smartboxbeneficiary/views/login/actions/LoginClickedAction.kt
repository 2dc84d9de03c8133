/*
 * Singleton login Action that LoginActivity handles by disabling the button and hiding the
 * keyboard.
 */
package com.norvino.smartboxbeneficiary.views.login.actions

import com.norvino.smartboxbeneficiary.views.base.Action

object LoginClickedAction: Action
