package textfield

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import calendar.TextContent

/**
 * A text with icons in its line: each key of [inlineContent] found in [text] (e.g. "{icon}") is
 * drawn as its content, as tall as its size, and each phrase of [annotations] takes its style.
 * [content] draws the result.
 */
@Composable
fun TextWithInlineIcons(
    text: String,
    annotations: Map<String, TextStyle>,
    inlineContent: Map<String, TextContent>,
    content: @Composable (AnnotatedString, Map<String, InlineTextContent>) -> Unit
) {
    val keys = inlineContent.keys.filter { it.isNotEmpty() }
    val annotated = buildAnnotatedString {
        var index = 0
        while (index < text.length) {
            val key = keys.firstOrNull { text.startsWith(it, index) }
            if (key != null) {
                appendInlineContent(key, key)
                index += key.length
            } else {
                append(text[index])
                index++
            }
        }
        val built = toAnnotatedString().text
        annotations.forEach { (phrase, style) ->
            val start = built.indexOf(phrase)
            if (phrase.isNotEmpty() && start >= 0) addStyle(style.toSpanStyle(), start, start + phrase.length)
        }
    }
    val icons = inlineContent.mapValues { (_, icon) ->
        InlineTextContent(Placeholder(icon.size, icon.size, PlaceholderVerticalAlign.TextCenter)) { icon.content() }
    }
    content(annotated, icons)
}
