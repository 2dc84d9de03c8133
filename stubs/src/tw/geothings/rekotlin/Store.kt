// Stands in for ReKotlin's Store (tw.geothings.rekotlin), which no registry serves.
package tw.geothings.rekotlin

/**
 * Synchronous store: every action goes through [reducer] on the dispatching thread, and the
 * subscribers are told the new state before dispatch returns. With [automaticallySkipRepeats] a
 * new state equal to the old one is not sent.
 */
class Store<S : StateType>(
        private val reducer: Reducer<S>,
        state: S,
        private val automaticallySkipRepeats: Boolean = true
) : StoreType<S> {

    @Volatile
    override var state: S = state
        private set

    private val subscribers = mutableListOf<StoreSubscriber<S>>()

    /**
     * Dispatches are serialised, so subscribers get the states in the order they were reduced.
     * A subscriber may dispatch again from [StoreSubscriber.newState].
     */
    @Synchronized
    override infix fun dispatch(action: Action) {
        val oldState = state
        val newState = reducer(action, oldState)
        state = newState
        if (automaticallySkipRepeats && newState == oldState) {
            return
        }
        // A copy, because subscribers may subscribe or unsubscribe while being told.
        synchronized(subscribers) { subscribers.toList() }.forEach { it.newState(newState) }
    }

    override infix fun dispatch(actionCreator: (S, StoreType<S>) -> Action?) {
        actionCreator(state, this)?.let { dispatch(it) }
    }

    /**
     * A new subscriber is sent the current state at once; subscribing twice has no effect.
     */
    override fun subscribe(subscriber: StoreSubscriber<S>) {
        synchronized(subscribers) {
            if (subscribers.any { it === subscriber }) return
            subscribers.add(subscriber)
        }
        subscriber.newState(state)
    }

    override fun unsubscribe(subscriber: StoreSubscriber<S>) {
        synchronized(subscribers) { subscribers.removeAll { it === subscriber } }
    }
}
