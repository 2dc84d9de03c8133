/*
 * Koin definition that returns a new ApiClient on each call, with no dependencies taken from the
 * scope.
 */
package app.di

import api.ApiClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ApiClientProvider : Function2<Scope, ParametersHolder, ApiClient> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ApiClient {
        return ApiClient()
    }
}
