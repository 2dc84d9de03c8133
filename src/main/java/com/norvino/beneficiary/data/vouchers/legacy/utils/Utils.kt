package com.norvino.beneficiary.data.vouchers.legacy.utils

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.widget.TextView

object Utils {

    /** Draws the links of the view's text without their underline, in the view's link colour. */
    fun formatLinks(textView: TextView) {
        val text = SpannableString(textView.text)
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : URLSpan(span.url) {
                override fun updateDrawState(paint: TextPaint) {
                    super.updateDrawState(paint)
                    paint.isUnderlineText = false
                }
            }, start, end, 0)
        }
        textView.text = text
    }
}
