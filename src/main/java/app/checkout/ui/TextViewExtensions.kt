package app.checkout.ui

import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView as c_2
import io.reactivex.Observable as q

/**
 * Differs from textChanges only by the extra skipInitialValue() step before trimming.
 */
fun TextView.skipInitialTextChanges(): q<String> {
    return c_2.textChanges(this)
        .skipInitialValue()
        .trimmedStrings()
}

fun TextView.textChanges(): q<String> {
    return c_2.textChanges(this)
        .trimmedStrings()
}
