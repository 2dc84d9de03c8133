/*
 * Stateless singleton subtype of ActivityActionType; all references share one instance, so
 * equality checks compare identity.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

object ActionlessActivity : ActivityActionType()
