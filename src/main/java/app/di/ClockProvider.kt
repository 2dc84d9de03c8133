/*
 * Koin definition, declared as a class, that returns a new ClockImpl on each call without reading
 * anything from the scope.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import time.ClockImpl

class ClockProvider : Function2<Scope, ParametersHolder, ClockImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ClockImpl {
        return ClockImpl()
    }
}
