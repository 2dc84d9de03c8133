package com.norvino.beneficiary.core.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import java.text.Normalizer

/**
 * Only the first match is bolded. An index found in the stripped lowercase copy is applied to the
 * original text, so it lines up only if stripping leaves every character one char long. Example:
 * precomposed "é" becomes "e" plus a combining mark under NFD, and stripping leaves one "e".
 */
fun String.boldMatchingWord(word: String): SpannableString {
    // A blank word would shrink to nothing, so return the text unstyled.
    if (word.isBlank()) return SpannableString(this)
    val diacriticalRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    var tempWord = Normalizer.normalize(word.lowercase(), Normalizer.Form.NFD)
    // Trimmed after stripping, so edge spaces in the word never have to match.
    tempWord = tempWord.replace(diacriticalRegex, "").trim()
    val tempSentence =
        Normalizer
            .normalize(this.lowercase(), Normalizer.Form.NFD)
    val sentenceWithoutSpecialCharacters = tempSentence.replace(diacriticalRegex, "")

    /**
     * 1. We get a word, e.g. "esquizofrenia paranoide" and the sentence from which it's been extracted
     * "Esquizofrenia (tipo paranoide)".
     * 2. We start trying to find the word without any diacritical chars
     * and for the sentence aswell.
     * 3. If we do not find it, we remove the last character from the word.
     * e.g. "esquizofrenia paranoid"
     * 4. We repeat if necessary. Note that we stop if the resulting word has only 2 chars pr fewer.
     * 5. If none of them works, we just return the original sentence.
     */
    while (tempWord.length > 2) {
        // The first occurrence wins when the fragment appears more than once.
        if (sentenceWithoutSpecialCharacters.contains(tempWord)) {
            return boldSpan(
                this,
                sentenceWithoutSpecialCharacters.indexOf(tempWord),
                tempWord.length
            )
        }
        // Drop the last char and retry. The loop ends once 2 chars remain, so the shortest
        // fragment tried is 3 chars.
        tempWord = tempWord.substring(0 until tempWord.lastIndex)
    }
    return SpannableString(this)
}

/**
 * Adds a color span of type [color] to the first matching occurrence of the [word].
 *
 * It considers:
 * - Case-Sensitivity
 */
fun SpannableString.colorMatchingWord(
    context: Context,
    word: String,
    @ColorRes color: Int
): SpannableString {
    // Case-sensitive match, first occurrence only. The end is only used when a match exists.
    val start = this.indexOf(word)
    val end = start + word.length

    if (start != -1) {
        setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, color)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return this
}

/**
 * INCLUSIVE_EXCLUSIVE lets text inserted at the start of the range also become bold.
 */
private fun boldSpan(string: String, startIndex: Int, length: Int) =
    SpannableString(string).apply {
        setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            startIndex + length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

fun String.extractBold(): String =
    this.extractBetween("<b>", "</b>")

fun String.extractBetween(prefix: String, suffix: String): String {
    // Prefix and suffix are read as regex, not literal text. "." skips newlines, so a pair split
    // across lines is not found. The first, shortest pair wins.
    val regex = (prefix + "(.*?)" + suffix).toRegex()
    val match = regex.find(this)

    // No match gives an empty string. The inner return exits the whole function.
    return match?.let {
        return it.groupValues[1].trim()
    } ?: run {
        ""
    }
}

/**
 * HTML collapses plain newlines, so they become explicit line breaks before parsing.
 */
fun String.fromHtml(): Spanned =
    this.replace("\n", "<br />").let { htmlParsed ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(htmlParsed, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(htmlParsed)
        }
    }

fun String.stripBoldTags(): String {
    return this
        .removeWord("<b>")
        .removeWord("</b>")
}

/**
 * The word is read as a regex. Every match is removed and the result trimmed.
 */
fun String.removeWord(word: String) =
    this.replace("($word)".toRegex(), "").trim()

/**
 * @param context Necessary for retrieving the drawable and a color (if requested)
 * @param word The word (or letter) on which to render the icon
 * @param icon Icon to be rendered
 * @param tint Optional argument to tint the icon with a color
 */
fun SpannableString.addIconSpan(
    context: Context,
    word: String,
    @DrawableRes icon: Int,
    @ColorRes tint: Int?
): SpannableString {
    // Only the first occurrence is replaced. Its characters are hidden behind the icon.
    val start = indexOf(word)
    if (start >= 0) {
        val drawable = ContextCompat.getDrawable(context, icon)
        if (tint != null) {
            drawable?.setTint(ContextCompat.getColor(context, tint))
        }
        // Bounds must be set or the drawable draws nothing. A missing drawable gives width 0 and
        // no drawing.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        setSpan(
            object : ReplacementSpan() {
                override fun getSize(
                    paint: Paint,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    fm: Paint.FontMetricsInt?
                ): Int {
                    // fm is left unchanged, so the icon never makes the line taller.
                    return drawable?.intrinsicWidth ?: 0
                }

                override fun draw(
                    canvas: Canvas,
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    x: Float,
                    top: Int,
                    y: Int,
                    bottom: Int,
                    paint: Paint
                ) {
                    // This centres the icon between top and bottom. Example: top 0, bottom 40,
                    // height 24 gives 8.
                    val transY = (bottom + top - (drawable?.intrinsicHeight ?: 0)) / 2f
                    // Save/restore keeps the translate from moving text drawn afterwards.
                    canvas.save()
                    canvas.translate(x, transY)
                    drawable?.draw(canvas)
                    canvas.restore()
                }
            },
            start,
            start + word.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return this
}

fun String.withIconSpan(
    context: Context,
    word: String,
    @DrawableRes icon: Int,
    @ColorRes tint: Int? = null
): SpannableString {
    val spannableString = SpannableString(this)
    return SpannableString(
        spannableString
            .addIconSpan(context, word, icon, tint)
    )
}

fun Spanned.toSpannableString() = SpannableString(this)
