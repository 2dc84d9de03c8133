/*
 * Sealed ClickAction subtype whose subclasses pass their clicked position up to ClickAction.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

sealed class HomepageClickAction(position: Int) : ClickAction(position)
