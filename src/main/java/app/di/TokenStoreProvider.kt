/*
 * Koin definition that builds a TokenStoreImpl around the TokenApi resolved from the scope,
 * returning the concrete type; each call makes a new one.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tokenapi.TokenApi
import tokenstore.TokenStoreImpl

object TokenStoreProvider : Function2<Scope, ParametersHolder, TokenStoreImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TokenStoreImpl {
        return TokenStoreImpl(scope.get<TokenApi>())
    }
}
