/*
 * Koin definition that builds the AuthenticationRepository as an AuthenticationRepositoryImpl
 * wired to the auth API, remote config, API config, logger, action dispatcher and
 * AuthenticationActions from the scope.
 */
package app.di

import authentication.AuthenticationRepositoryImpl
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.AuthenticationActions
import common.AuthApi
import dispatcher.ActionDispatcher
import identity.AuthenticationRepository
import logging.Logger
import network.ApiConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remoteconfig.RemoteConfigRepository

object AuthenticationRepositoryProvider : Function2<Scope, ParametersHolder, AuthenticationRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AuthenticationRepository {
        // Arguments are evaluated in the order written, so scope.get resolves them top to bottom
        // and the first missing definition throws, leaving the rest unresolved.
        return AuthenticationRepositoryImpl(
            remoteService = scope.get<AuthApi>(),
            config = scope.get<RemoteConfigRepository>(),
            apiConfig = scope.get<ApiConfig>(),
            logger = scope.get<Logger>(),
            dispatch = scope.get<ActionDispatcher>(),
            actions = scope.get<AuthenticationActions>(),
        )
    }
}
