/*
 * Creates a PaymentRepositoryImpl for Koin, wiring in a remote config, a contact repository and an
 * HTTP client provider, all resolved from the scope passed to invoke.
 */
package app.di

import app.payment.PaymentRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentFactoryDefinition : Function2<Scope, ParametersHolder, PaymentRepositoryImpl> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentRepositoryImpl {
                return PaymentRepositoryImpl(
                        remoteConfig = scope.get(),
                        contactRepository = scope.get(),
                        httpClientProvider = scope.get()
                )
        }
}
