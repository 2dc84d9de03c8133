/*
 * Koin definition, declared as a class so it must be instantiated before use, that builds a
 * CartRepositoryImpl from remote config, language manager, AuthRepository and ApiConfig.
 */
package app.di

import auth.AuthRepository
import cart.CartRepositoryImpl
import language.LanguageManager
import network.ApiConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remoteconfig.RemoteConfigRepository

class CartRepositoryProvider : Function2<Scope, ParametersHolder, CartRepositoryImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CartRepositoryImpl {
        // Each call builds a new repository, and all four dependencies must resolve in the given
        // scope.
        return CartRepositoryImpl(
            remoteConfig = scope.get<RemoteConfigRepository>(),
            languageManager = scope.get<LanguageManager>(),
            authRepository = scope.get<AuthRepository>(),
            apiConfig = scope.get<ApiConfig>(),
        )
    }
}
