package extensions

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/** Changes [layout]'s constraints as [change] does to a copy of them, then applies them. */
fun ConstraintSet.applyTo(layout: ConstraintLayout, change: (ConstraintSet) -> Unit) {
    clone(layout)
    change(this)
    applyTo(layout)
}
