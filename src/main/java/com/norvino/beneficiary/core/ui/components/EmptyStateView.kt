package com.norvino.beneficiary.core.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.norvino.smartboxbeneficiary.R

/**
 * What a screen shows in place of content it could not load: a title, a description and, when
 * asked for, a button that tries again.
 */
class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply { textSize = 18f }
    private val description = TextView(context)
    private val retry = Button(context).apply { setText(R.string.retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(title)
        addView(description)
        addView(retry)
    }

    fun showState(
        title: String = context.getString(R.string.error_fetch_info_title),
        description: String = context.getString(R.string.error_fetch_info_desc),
        hasRetry: Boolean = false,
        retryListener: (() -> Unit)? = null,
    ) {
        this.title.text = title
        this.description.text = description
        retry.isVisible = hasRetry
        retry.setOnClickListener { retryListener?.invoke() }
    }
}
