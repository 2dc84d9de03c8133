/*
 * Singleton details-link tap; it holds no row, so its position is 0.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

object ClickBoxLearnMoreAction : HomepageClickAction(0)
