/*
 * Koin definition that builds a SharedPreferencesProvider from what FeatureFlags.getPreferences()
 * returns, so FeatureFlags must resolve in the scope.
 */
package app.di

import common.SharedPreferencesProvider
import flags.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SettingsProvider : Function2<Scope, ParametersHolder, SharedPreferencesProvider> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SharedPreferencesProvider {
        return SharedPreferencesProvider(scope.get<FeatureFlags>().getPreferences())
    }
}
