package stateholders

/** A screen part that is told the state of its screen. */
interface StateHolder<S> {
    fun setState(state: S)
}
