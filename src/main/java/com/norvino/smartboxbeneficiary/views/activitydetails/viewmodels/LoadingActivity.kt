/*
 * Stateless single-instance action type that carries no data.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

object LoadingActivity : ActivityActionType()
