package app.common

/** Makes a value when called, e.g. a view model for its factory. */
fun interface ActionCallback<T> {
    fun invoke(): T
}
