// Stands in for ReKotlin's Action and StateType (tw.geothings.rekotlin), which no registry serves.
package tw.geothings.rekotlin

/**
 * Marker for everything that can be dispatched to a [StoreType].
 */
interface Action

/**
 * Marker for state trees held by a [Store].
 */
interface StateType
