/*
 * A closed result type whose only case is the stateless Empty singleton.
 */
package ho

sealed class StateResult {
    object Empty : StateResult()
}
