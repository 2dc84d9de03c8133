package app.di

import common.Logger
import flags.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigProvider : Function2<Scope, ParametersHolder, Logger> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Logger {
        // The Logger is built from the FeatureFlags config as read at creation.
        return Logger(scope.get<FeatureFlags>().getConfig())
    }
}
