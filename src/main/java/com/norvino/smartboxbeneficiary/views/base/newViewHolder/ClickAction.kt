/*
 * Base click event carrying the adapter position of the tapped row.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

open class ClickAction(val position: Int)
