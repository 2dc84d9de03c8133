/*
 * Shows long text collapsed with a clickable read-more label, and expanded with a read-less label
 * once tapped. Text given to setText is stored as readMoreText, and every render rebuilds the
 * shown text from it through getTrimmedText, which cuts by character count or by line count
 * depending on trimMode. In line mode the cut point needs a layout, so a one-shot global layout
 * listener records lineEndIndex and re-renders.
 */
package com.norvino.smartboxbeneficiary.system.utilities

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.norvino.smartboxbeneficiary.R

import kotlin.jvm.JvmOverloads

class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    // region Fields
    private var readMoreText: CharSequence? = null
    private var bufferType: BufferType? = null
    /**
     * True while collapsed; flipped by each label click.
     */
    private var readMore = true
    private var trimLength: Int
    private var trimCollapsedText: CharSequence?
    private var trimExpandedText: CharSequence?
    private var colorClickableText: Int
    private var trimLines: Int
    private val viewMoreSpan: ReadMoreClickableSpan
    private val showTrimExpandedText: Boolean
    private var trimMode: Int
    /**
     * Character offset where the last kept line ends. It is 0 until the first layout and -1 when
     * the text has fewer lines than trimLines, and either value disables line trimming.
     */
    private var lineEndIndex = 0
    private val SPACE = " "
    // endregion

    companion object {
        // region Constants
        private const val DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true
        private const val ELLIPSIZE = "... "
        private const val INVALID_END_INDEX = -1
        private const val DEFAULT_TRIM_LENGTH = 240
        private const val DEFAULT_TRIM_LINES = 2
        private const val TRIM_MODE_LINES = 0
        private const val TRIM_MODE_LENGTH = 1
        // endregion
    }

    // region Initialization
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView)

        trimLength = typedArray.getInt(R.styleable.ReadMoreTextView_trimLength, DEFAULT_TRIM_LENGTH)

        val trimCollapsedTextId = typedArray.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText, R.string.box_option_read_more)
        val trimExpandedTextId = typedArray.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText, R.string.box_option_read_less)

        trimCollapsedText = resources.getString(trimCollapsedTextId)
        trimExpandedText = resources.getString(trimExpandedTextId)

        trimLines = typedArray.getInt(R.styleable.ReadMoreTextView_trimLines, DEFAULT_TRIM_LINES)
        colorClickableText = typedArray.getColor(R.styleable.ReadMoreTextView_colorClickableText, ContextCompat.getColor(context, R.color.colorAccent))
        showTrimExpandedText = typedArray.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText, DEFAULT_SHOW_TRIM_EXPANDED_TEXT)
        trimMode = typedArray.getInt(R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LINES)
        typedArray.recycle()

        // Initialization (Make sure initialize after your variables)
        viewMoreSpan = ReadMoreClickableSpan()

        // Must run after all fields are set; it registers the layout listener only when trimMode
        // is lines at construction time.
        onGlobalLayoutLineEndIndex()
        setText()
    }
    // endregion

    // region Main functionality
    private fun getDisplayableText() = getTrimmedText(readMoreText)

    private fun setText() {
        super.setText(getDisplayableText(), bufferType)
        // LinkMovementMethod routes taps to the clickable label, and the transparent highlight
        // hides the tap selection.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    /**
     * Every text change goes through here so the raw text is kept and the displayed copy is
     * rebuilt.
     */
    override fun setText(readMoreText: CharSequence, type: BufferType) {
        this.readMoreText = readMoreText
        bufferType = type
        setText()
    }

    /**
     * Returns the Text to display if the text is trimmed/collapsed
     */
    private fun getTrimmedText(sequence: CharSequence?): CharSequence? {
        // Length mode trims only text longer than trimLength; shorter text falls through and is
        // returned unchanged.
        if (trimMode == TRIM_MODE_LENGTH) {
            when {
                (sequence != null && sequence.length > trimLength) -> return if (readMore) updateCollapsedText() else updateExpandedText()
            }
        }

        if (trimMode == TRIM_MODE_LINES) {
            when {
                (sequence != null && lineEndIndex > 0) -> {
                    when {
                        // While collapsed, text is trimmed only if the layout has more lines than
                        // trimLines; otherwise it is shown as is. While expanded, the read-less
                        // form is always built.
                        readMore -> if (layout.lineCount > trimLines) return updateCollapsedText()
                        else -> return updateExpandedText()
                    }
                }
            }
        }

        return sequence
    }
    // endregion

    // region Text trimming
    /**
     * Append "Read More" to the text at [trimCollapsedText]
     */
    private fun updateCollapsedText(): CharSequence {
        var trimEndIndex = readMoreText!!.length

        when (trimMode) {
            TRIM_MODE_LINES -> {
                // Leaves room for the ellipsis and label before the line end. With lineEndIndex
                // 120 and a 9-character label, 120 - (4 + 9 - 1) = 108 characters are kept, giving
                // 108 + 4 + 9 = 121 in all.
                trimEndIndex = lineEndIndex - (ELLIPSIZE.length + trimCollapsedText!!.length - 1)
                // A short line can make the index negative; the cut then falls back to trimLength
                // + 1, capped at the text length.
                if (trimEndIndex < 0) { trimEndIndex = minOf(trimLength + 1, readMoreText!!.length) }
            }
            // Keeps trimLength + 1 characters, e.g. 241 for the default 240; this path is reached
            // only when the text is longer than trimLength.
            TRIM_MODE_LENGTH -> trimEndIndex = trimLength + 1
        }

        return SpannableStringBuilder(readMoreText, 0, trimEndIndex)
            .append(ELLIPSIZE)
            .append(trimCollapsedText)
            .addClickableSpan(trimCollapsedText!!)
    }

    /**
     * Append "Read Less" to the text at [trimExpandedText]
     */
    private fun updateExpandedText(): CharSequence? {
        // When the read-less label is disabled, the full text is returned with no span, so nothing
        // remains to collapse it again.
        if (showTrimExpandedText) {
            val trimEndIndex = readMoreText!!.length

            return SpannableStringBuilder(readMoreText, 0, trimEndIndex)
                .append(SPACE)
                .append(trimExpandedText)
                .addClickableSpan(trimExpandedText!!)
        }
        return readMoreText
    }

    private fun SpannableStringBuilder.addClickableSpan(trimText: CharSequence): SpannableStringBuilder {
        // Marks the last trimText.length characters, which are the label just appended; the same
        // span object is reused for both labels.
        setSpan(viewMoreSpan, (length - trimText.length), length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
    // endregion

    // region Setters
    fun setTrimLength(trimLength: Int) {
        this.trimLength = trimLength
        // Only this setter re-renders; the others take effect on the next setText or label click.
        setText()
    }

    fun setColorClickableText(colorClickableText: Int) {
        this.colorClickableText = colorClickableText
    }

    fun setTrimCollapsedText(trimCollapsedText: CharSequence) {
        this.trimCollapsedText = trimCollapsedText
    }

    fun setTrimExpandedText(trimExpandedText: CharSequence) {
        this.trimExpandedText = trimExpandedText
    }

    fun setTrimMode(trimMode: Int) {
        this.trimMode = trimMode
    }

    fun setTrimLines(trimLines: Int) {
        this.trimLines = trimLines
    }
    // endregion

    /**
     * Onclick
     */
    private inner class ReadMoreClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            readMore = !readMore
            setText()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = colorClickableText
        }
    }

    // region calculate index
    private fun onGlobalLayoutLineEndIndex() {
        if (trimMode == TRIM_MODE_LINES) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val obs = viewTreeObserver
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing itself first makes the listener run once, after the first
                        // layout.
                        obs.removeOnGlobalLayoutListener(this)
                    } else {
                        @Suppress("DEPRECATION")
                        obs.removeGlobalOnLayoutListener(this)
                    }
                    refreshLineEndIndex()
                    setText()
                }
            })
        }
    }

    fun refreshLineEndIndex() {
        try {
            lineEndIndex = when {
                (trimLines == 0) -> layout.getLineEnd(0)
                ((1 <= trimLines) && (lineCount >= trimLines)) -> layout.getLineEnd(trimLines - 1)
                else -> {
                    INVALID_END_INDEX
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // endregion
}
