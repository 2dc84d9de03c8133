// Stands in for ReKotlin's StoreType and Reducer (tw.geothings.rekotlin), which no registry serves.
package tw.geothings.rekotlin

/**
 * Turns an action and the current state (null before the first reduction) into the next state.
 */
typealias Reducer<S> = (action: Action, state: S?) -> S

interface StoreType<S : StateType> {

    val state: S

    infix fun dispatch(action: Action)

    /**
     * Runs the creator with the current state and this store, then dispatches the action it
     * returns, if any.
     */
    infix fun dispatch(actionCreator: (S, StoreType<S>) -> Action?)

    fun subscribe(subscriber: StoreSubscriber<S>)

    fun unsubscribe(subscriber: StoreSubscriber<S>)
}
