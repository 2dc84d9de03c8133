package theme

import androidx.compose.ui.graphics.Color

/** The colours of the app's screens: their background and their icons. */
object AppTheme {
    val background = Color.White
    val iconTint = Color(0xFF1F1F1F)
}
