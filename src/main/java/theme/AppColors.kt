package theme

import androidx.compose.ui.graphics.Color

/** The colours of the Compose screens, matching the app's colour resources. */
object AppColors {
    val textSecondary = Color(0xFF616161)
    val iconTint = Color(0xFF212121)
    val outline = Color(0xFFBDBDBD)
    val arrowDown = Color(0xFF616161)
    val clock = Color(0xFFEF6C00)
    val info = Color(0xFF0D47A1)
    val error = Color(0xFFC62828)
}
