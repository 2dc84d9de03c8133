package com.norvino.beneficiary.core.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.showView() = show()

fun View.hideView() = hide()

/** Shows the view when [visible], else hides it (gone). */
fun View.setVisible(visible: Boolean) {
    if (visible) show() else hide()
}

fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Each click runs [action] in [scope], so it may suspend and stops with the scope. */
fun View.setOnClick(scope: CoroutineScope, action: suspend () -> Unit) {
    setOnClickListener { scope.launch { action() } }
}

/** Runs [block] with the fragment's activity, or not at all while it has none. */
fun Fragment.withActivity(block: (FragmentActivity) -> Unit) {
    activity?.let(block)
}
