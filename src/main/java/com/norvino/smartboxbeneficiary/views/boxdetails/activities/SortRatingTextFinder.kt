/*
 * Maps any emitted value to the dialog's rating sort text view and ignores the value; the lookup
 * runs on every emission.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.app.Dialog
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import io.reactivex.functions.Function

internal class SortRatingTextFinder(private val dialog: Dialog) : Function<Any, TextView> {

    override fun apply(it: Any): TextView {
        return dialog.findViewById(R.id.activity_sort_rating)
    }

}
