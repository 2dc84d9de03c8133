// Stands in for ReKotlin's StoreSubscriber (tw.geothings.rekotlin), which no registry serves.
package tw.geothings.rekotlin

/**
 * Receives the store's state on subscribe and after every dispatch that changed it.
 */
interface StoreSubscriber<S> {
    fun newState(state: S)
}
