package com.norvino.beneficiary.common_ui.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Makes the first occurrence of each given text a link that calls its listener. A text that the
 * view does not show is skipped.
 */
fun TextView.setLinkSpan(vararg links: Pair<String, View.OnClickListener>) {
    val spannable = SpannableString(text)
    links.forEach { (link, listener) ->
        val start = spannable.indexOf(link)
        if (start >= 0) {
            val span = object : ClickableSpan() {
                override fun onClick(widget: View) = listener.onClick(widget)
            }
            spannable.setSpan(span, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
