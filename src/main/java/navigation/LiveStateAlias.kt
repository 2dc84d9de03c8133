package navigation

/** The LiveState events of the checkout screens (state.LiveState), as ActivityCallbacks names them. */
typealias LiveState = state.LiveState
