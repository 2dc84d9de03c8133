/*
 * Sealed root type: subclasses are confined to this module and package, so a `when` over it can be
 * exhaustive, e.g. matching ActionlessActivity.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

sealed class ActivityActionType
