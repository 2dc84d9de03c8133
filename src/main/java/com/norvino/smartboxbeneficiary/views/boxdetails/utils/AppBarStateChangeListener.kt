package com.norvino.smartboxbeneficiary.views.boxdetails.utils

import com.google.android.material.appbar.AppBarLayout

/**
 * Turns app bar offsets into EXPANDED, COLLAPSED or IDLE, and reports each change of state once.
 * Subclasses that override onOffsetChanged must call super.
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout ?: return
        // Offset 0 is fully expanded; minus totalScrollRange is fully collapsed.
        val newState = when {
            verticalOffset == 0 -> State.EXPANDED
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (newState != currentState) {
            currentState = newState
            onStateChanged(appBarLayout, newState)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
