/*
 * Helpers for TextView: one sets relative compound drawables by resource id at their intrinsic
 * size, and the other replaces each URLSpan in the text with a URLSpanNoUnderline over the same
 * range.
 */
package com.norvino.beneficiary.core.utils

import android.text.SpannableString
import android.text.style.URLSpan
import android.widget.TextView

/**
 * A zero id for a side leaves that side without a drawable.
 */
fun TextView.setDrawablesWithBounds(
    start: Int = 0,
    top: Int = 0,
    end: Int = 0,
    bottom: Int = 0
) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}

fun TextView.replaceUrlSpans() {
    // The spans are edited on a copy, which is assigned back to the view once every span has been
    // swapped.
    val spannable = SpannableString(text)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        spannable.removeSpan(span)
        spannable.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
    }
    text = spannable
}
