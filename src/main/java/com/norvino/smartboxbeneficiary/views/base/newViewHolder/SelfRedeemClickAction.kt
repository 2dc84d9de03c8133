/*
 * Click event for a self-redeem activity, carrying its position and activity id.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class SelfRedeemClickAction(position: Int, val activityId: String) : ClickAction(position)
