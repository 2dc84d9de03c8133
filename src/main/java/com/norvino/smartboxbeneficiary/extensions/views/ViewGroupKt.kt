/*
 * Updates margins in part, inflates layouts without attaching them, and walks a view group's
 * children by index through a mutable iterator that a sequence reuses.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A null argument keeps the current margin, so marginTop = 8 on 4,4,4,4 gives 4,8,4,4; layout
 * params that are not MarginLayoutParams are left untouched.
 */
fun View.setMargins(
    marginLeft: Int? = null,
    marginTop: Int? = null,
    marginRight: Int? = null,
    marginBottom: Int? = null
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
        params.setMargins(
            marginLeft ?: params.leftMargin,
            marginTop ?: params.topMargin,
            marginRight ?: params.rightMargin,
            marginBottom ?: params.bottomMargin
        )
    }
}

/**
 * With attachToRoot false, layout params come from this group, but the view is not added to it.
 */
fun ViewGroup.inflate(layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

/** Same as [ViewGroup.inflate], called with the group as first argument */
@JvmName("inflateIn")
fun inflate(parent: ViewGroup, layoutRes: Int): View = parent.inflate(layoutRes)

operator fun ViewGroup.iterator(): MutableIterator<View> = ViewGroupIterator(this)

private class ViewGroupIterator constructor(private val group: ViewGroup) : MutableIterator<View> {

    private var index: Int = 0

    override fun hasNext(): Boolean = when {
        index < group.childCount -> true
        else -> false
    }

    override fun next(): View = group.getChildAt(index++) ?: throw IndexOutOfBoundsException()

    // Steps back first so the removed view is the one next last returned: after next returns A
    // from A,B,C, remove leaves index 0 and next then gives B.
    override fun remove() {
        index--
        group.removeViewAt(index)
    }

}

val ViewGroup.children: Sequence<View>
    get() = object : Sequence<View> {
        override fun iterator(): Iterator<View> = this@children.iterator()
    }
