/*
 * Creates an EndpointUrlProvider for Koin from one dependency resolved out of the scope handed to
 * invoke; runtime parameters are not used.
 */
package app.di

import app.endpoint.EndpointUrlProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeatureSingleDefinition :
        Function2<Scope, ParametersHolder, EndpointUrlProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): EndpointUrlProvider {
                return EndpointUrlProvider(scope.get())
        }
}
