package com.norvino.beneficiary.data.vouchers.legacy.utils

import android.widget.TextView
import com.norvino.smartboxbeneficiary.system.utilities.Utils as ProgramUtils

object Utils {

    /** Draws the links of the view's text without their underline, in the view's link colour. */
    fun formatLinks(textView: TextView) = ProgramUtils.stripUnderlines(textView)
}
