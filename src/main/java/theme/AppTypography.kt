/*
 * Fixed Compose text styles, sized from 24 sp down to 12 sp; headline, title and toolbar title are
 * bold, subtitle semi-bold, body and caption regular.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The text styles of the Compose screens, from the largest to the smallest. */
object AppTypography {
    val headline = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val titleStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val toolbarTitle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
    val subtitle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val body = TextStyle(fontSize = 14.sp)
    val caption = TextStyle(fontSize = 12.sp)

    fun body(): TextStyle = body

    /**
     * Keeps body's 14 sp size and changes only the weight; copy leaves body itself unchanged.
     */
    fun bodyBold(): TextStyle = body.copy(fontWeight = FontWeight.Bold)
}
