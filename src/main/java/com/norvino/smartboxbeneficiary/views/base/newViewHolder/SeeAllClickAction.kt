/*
 * Click event for a see-all row, carrying only its adapter position.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class SeeAllClickAction(position: Int) : ClickAction(position)
