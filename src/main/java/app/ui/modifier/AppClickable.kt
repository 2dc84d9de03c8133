package app.ui.modifier

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** Makes the element one click target that calls [onClick]. */
fun Modifier.appClickable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
