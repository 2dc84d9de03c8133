/*
 * Options-icon tap, carrying the adapter position of the tapped box row.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ClickBoxOptionsAction(position: Int) : HomepageClickAction(position)
