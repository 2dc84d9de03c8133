/*
 * Click event carrying the adapter position of a tapped review.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

class ReviewClickAction(position: Int) : ClickAction(position)
