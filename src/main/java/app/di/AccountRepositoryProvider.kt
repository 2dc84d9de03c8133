/*
 * Koin definition that builds an AccountRepositoryImpl, exposed as AccountRepository, around the
 * AccountService resolved from the calling scope; each call constructs a new instance.
 */
package app.di

import account.AccountRepositoryImpl
import accounts.AccountRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import services.AccountService

object AccountRepositoryProvider : Function2<Scope, ParametersHolder, AccountRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountRepository {
        return AccountRepositoryImpl(
            scope.get<AccountService>(),
        )
    }
}
