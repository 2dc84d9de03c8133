/*
 * Declares a single suspending execute call whose result type Return is covariant.
 */
package di

interface UseCaseAction<out Return> {
    suspend fun execute(): Return
}
