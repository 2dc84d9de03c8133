/*
 * Whole-card tap event carrying the tapped row's adapter position.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ClickCardAction(position: Int) : HomepageClickAction(position)
