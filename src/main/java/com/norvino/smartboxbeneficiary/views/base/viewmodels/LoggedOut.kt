/*
 * A single shared instance serves as this navigation action everywhere.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels

object LoggedOut : NavigationViewModelAction()
