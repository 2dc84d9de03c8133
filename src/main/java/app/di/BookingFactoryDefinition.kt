/*
 * Creates a BookingService whose only dependency, the API config provider, is resolved from the
 * Koin scope passed to invoke.
 */
package app.di

import app.services.BookingService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BookingFactoryDefinition : Function2<Scope, ParametersHolder, BookingService> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): BookingService {
                return BookingService(apiConfigProvider = scope.get())
        }
}
