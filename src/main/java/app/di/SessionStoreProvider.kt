/*
 * Koin definition, declared as a class, that builds a SessionStore around the TorleroCMSService
 * resolved from the scope; each call makes a new store.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import session.SessionStore
import app.torlero.TorleroCMSService

class SessionStoreProvider : Function2<Scope, ParametersHolder, SessionStore> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionStore {
        // Needs a TorleroCMSService definition reachable from the given scope.
        return SessionStore(
            cmsService = scope.get<TorleroCMSService>(),
        )
    }
}
