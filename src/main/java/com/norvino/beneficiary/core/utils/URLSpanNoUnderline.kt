package com.norvino.beneficiary.core.utils

import android.text.TextPaint
import android.text.style.URLSpan

/** A link that opens its URL as URLSpan does, drawn without an underline. */
class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.isUnderlineText = false
    }
}
