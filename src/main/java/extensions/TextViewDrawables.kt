package extensions

import android.widget.TextView
import androidx.annotation.DrawableRes

/** Shows the drawable before the text, at its own size. */
fun TextView.setDrawableStart(@DrawableRes drawable: Int) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
}
