/*
 * Koin definition that builds the PaymentMethodsRepository from a list of payment method sources
 * and remote config, all resolved from the scope.
 */
package app.di

import card.CardPaymentMethods
import com.norvino.beneficiary.data.payment.googlepay.GooglePayPaymentMethods
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payment.PaymentMethodsRepository
import remoteconfig.RemoteConfigRepository
import repositories.PaymentMethodsRepositoryImpl

object PaymentMethodsProvider : Function2<Scope, ParametersHolder, PaymentMethodsRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PaymentMethodsRepository {
        // The providers list is built Google Pay first, then card, so the repository receives them
        // in that order.
        return PaymentMethodsRepositoryImpl(
            paymentMethodProviders =
                listOf(
                    scope.get<GooglePayPaymentMethods>(),
                    scope.get<CardPaymentMethods>(),
                ),
            remoteConfig = scope.get<RemoteConfigRepository>(),
        )
    }
}
