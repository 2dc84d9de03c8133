/*
 * Click event that carries an activity id along with the position handed to ClickAction.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ActivityClickAction(position: Int, val activityId: String) : ClickAction(position)
