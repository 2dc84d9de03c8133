/*
 * Wraps one list row: its layout kind, optional payload and header grouping info.
 */
package com.norvino.smartboxbeneficiary.views.base.utils

/**
 * isHeader is computed once here and is true only for RowLayout.HEADER. data is a mutable var
 * despite the in-variance on T.
 */
class RowData<in T>(rowLayout: RowLayout) {
    val rowLayout: RowLayout = rowLayout
    val isHeader: Boolean = rowLayout == RowLayout.HEADER
    var data: @UnsafeVariance T? = null
    var headerIndex: Int = 0
    var isFromMap: Boolean = false
    var headerType: HeaderType = HeaderType.NONE

    /**
     * isFromMap is left out of this text.
     */
    override fun toString(): String {
        return "RowData(rowLayout=$rowLayout, isHeader=$isHeader, data=$data, headerIndex=$headerIndex, headerType=$headerType)"
    }
}
