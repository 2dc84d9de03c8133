package au

import state.ScreenState

object StateFilter {

    /** Whether a screen in this status is shown, so that its behaviours may start. */
    fun matches(status: ScreenState.Status): Boolean = status == ScreenState.Status.RESUMED
}
