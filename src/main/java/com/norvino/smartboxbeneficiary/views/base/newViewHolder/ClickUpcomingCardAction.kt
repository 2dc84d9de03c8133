/*
 * Card tap event carrying the adapter position of its row.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ClickUpcomingCardAction(position: Int) : HomepageClickAction(position)
