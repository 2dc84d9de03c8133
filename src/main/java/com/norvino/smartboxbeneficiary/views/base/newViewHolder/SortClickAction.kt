/*
 * Click event for the sort button, carrying only its adapter position.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class SortClickAction(position: Int) : ClickAction(position)
