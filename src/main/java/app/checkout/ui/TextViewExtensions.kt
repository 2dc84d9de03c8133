package app.checkout.ui

import android.widget.TextView
import ei.c_2
import w30.q

/**
 * Differs from textChanges only by the extra O() step before trimming.
 */
fun TextView.skipInitialTextChanges(): q<String> {
    return c_2.a(this)
        .O()
        .trimmedStrings()
}

fun TextView.textChanges(): q<String> {
    return c_2.a(this)
        .trimmedStrings()
}
