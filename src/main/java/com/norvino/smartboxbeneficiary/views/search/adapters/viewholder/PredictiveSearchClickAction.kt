package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder

import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

/**
 * Click event for a predictive row, carrying the tapped row's adapter position.
 */
class PredictiveSearchClickAction(adapterPosition: Int) : ClickAction(adapterPosition)
