/*
 * Koin definition that builds a TokenStore, passing the config read once from
 * FeatureFlags.getConfig() when the definition runs.
 */
package app.di

import common.TokenStore
import flags.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProfileRepositoryProvider : Function2<Scope, ParametersHolder, TokenStore> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TokenStore {
        return TokenStore(
            config = scope.get<FeatureFlags>().getConfig(),
        )
    }
}
