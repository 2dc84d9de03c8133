package calendar

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

/**
 * Model represent a text content with required all needed style associated to display and work as expected with the predefined layout
 *
 * @param size is the font size of the text
 * @param align aliment of the text based on the container
 * @param content is the definition to show based on UI result
 */
data class TextContent(
    val size: TextUnit,
    val align: TextAlign,
    val content: @Composable () -> Unit
)
