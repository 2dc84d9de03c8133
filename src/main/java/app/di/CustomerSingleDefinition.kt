/*
 * Supplies a CustomerRepository to Koin as a CustomerRepositoryImpl, built from an auth repository
 * and a remote config object that are both resolved from the scope passed in.
 */
package app.di

import app.customer.CustomerRepository
import app.customer.impl.CustomerRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CustomerSingleDefinition : Function2<Scope, ParametersHolder, CustomerRepository> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerRepository {
                return CustomerRepositoryImpl(
                        authRepository = scope.get(),
                        firebaseRemoteConfig = scope.get()
                )
        }
}
