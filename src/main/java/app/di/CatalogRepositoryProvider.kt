/*
 * Koin definition that builds a CatalogRepositoryImpl whose preferences argument is the
 * FeatureFlags instance resolved from the scope.
 */
package app.di

import flags.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import repositories.CatalogRepositoryImpl

object CatalogRepositoryProvider : Function2<Scope, ParametersHolder, CatalogRepositoryImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CatalogRepositoryImpl {
        return CatalogRepositoryImpl(
            preferences = scope.get<FeatureFlags>(),
        )
    }
}
