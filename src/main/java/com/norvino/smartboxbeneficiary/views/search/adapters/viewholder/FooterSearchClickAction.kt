package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder

import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

/**
 * Click event for the footer row, carrying the tapped row's adapter position.
 */
class FooterSearchClickAction(adapterPosition: Int) : ClickAction(adapterPosition)
