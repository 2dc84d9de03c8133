/*
 * Click event for a map row, carrying the tapped activity's id.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ActivityMapClickAction(position: Int, val activityId: String) : ClickAction(position)
