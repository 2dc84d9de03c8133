package callback

/** What a screen does when the user acts, given the action's value. */
typealias ActionCallback<T> = (T) -> Unit
