/*
 * Turns on the action bar's up button and sets its arrow icon for the chosen theme; a null action
 * bar, or any theme but DARK or LIGHT, changes nothing.
 */
package app.checkout.ui

import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBar
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources

fun ActionBar?.applyStyle(style: Theme = Theme.DARK) {
    this ?: return
    when (style) {
        Theme.DARK -> applyHomeIcon(DrawableResources.ic_arrow_left_primary_selector)
        Theme.LIGHT -> applyHomeIcon(DrawableResources.ic_arrow_left)
        else -> Unit
    }
}

fun ActionBar.applyHomeIcon(@DrawableRes iconRes: Int) {
    setDisplayHomeAsUpEnabled(true)
    setHomeAsUpIndicator(iconRes)
}
