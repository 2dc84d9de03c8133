/*
 * Converts dp to whole pixels with the system display density, rounding to the nearest pixel; for
 * example, 10 dp at density 1.5 gives 15.
 */
package com.norvino.beneficiary.core.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object DpConverter {
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).roundToInt()
    }
}
