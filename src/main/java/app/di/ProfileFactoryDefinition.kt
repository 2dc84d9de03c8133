/*
 * Creates a ProfileService for Koin with an HTTP client provider resolved from the given scope;
 * the parameters holder is ignored.
 */
package app.di

import app.services.ProfileService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProfileFactoryDefinition : Function2<Scope, ParametersHolder, ProfileService> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ProfileService {
                return ProfileService(httpClientProvider = scope.get())
        }
}
