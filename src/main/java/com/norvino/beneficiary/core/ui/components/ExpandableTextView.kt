package com.norvino.beneficiary.core.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text shown on [COLLAPSED_LINES] lines that a tap opens in full and closes again, running the
 * animation set with [setAnimation] before each change.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var animation: (() -> Unit)? = null
    private var expanded = false

    init {
        maxLines = COLLAPSED_LINES
        setOnClickListener {
            animation?.invoke()
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        }
    }

    fun setAnimation(animation: () -> Unit) {
        this.animation = animation
    }

    private companion object {
        const val COLLAPSED_LINES = 4
    }
}
