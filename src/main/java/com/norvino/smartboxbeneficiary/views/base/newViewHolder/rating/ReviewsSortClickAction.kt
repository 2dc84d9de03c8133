/*
 * Marks a click on the reviews sort control, emitted by ReviewsSortViewHolder.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

class ReviewsSortClickAction(): ClickAction(0)
