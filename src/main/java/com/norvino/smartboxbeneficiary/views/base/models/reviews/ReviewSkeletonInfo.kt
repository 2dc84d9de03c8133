/*
 * A base Info item holding a position and a separator flag that starts true.
 */
package com.norvino.smartboxbeneficiary.views.base.models.reviews

import com.norvino.smartboxbeneficiary.views.base.models.info.Info

open class ReviewSkeletonInfo(val position: Int) : Info {
    open var showSeparator = true
    override var headerIndex: Int = 0

    /**
     * Sets showSeparator to false, and the field also stays writable directly.
     */
    fun hideSeparator(){
        showSeparator = false
    }

    override fun toString(): String {
        return "ReviewSkeletonInfo()"
    }


}
