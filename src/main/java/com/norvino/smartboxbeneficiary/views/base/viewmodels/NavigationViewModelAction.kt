/*
 * Base type for one-off drawer events published through the action LiveData.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels

sealed class NavigationViewModelAction
