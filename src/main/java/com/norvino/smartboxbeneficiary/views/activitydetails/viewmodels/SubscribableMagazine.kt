/*
 * Single-instance action type with no fields or data.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

object SubscribableMagazine : ActivityActionType()
