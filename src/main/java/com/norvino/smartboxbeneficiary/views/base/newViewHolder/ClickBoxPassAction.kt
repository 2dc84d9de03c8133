/*
 * Click event carrying the adapter position of the row it came from.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

class ClickBoxPassAction(position: Int) : HomepageClickAction(position)
