package app.checkout.ui

import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable

/**
 * Differs from textChanges only by the extra skipInitialValue() step before trimming.
 */
fun TextView.skipInitialTextChanges(): Observable<String> {
    return RxTextView.textChanges(this)
        .skipInitialValue()
        .trimmedStrings()
}

fun TextView.textChanges(): Observable<String> {
    return RxTextView.textChanges(this)
        .trimmedStrings()
}
