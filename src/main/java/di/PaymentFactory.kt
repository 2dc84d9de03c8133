/*
 * Koin factory for PaymentCheckoutUseCase. It resolves PaymentRepository, LanguageManager,
 * PaymentNavigator, Logger and PaymentMapper from the scope and passes them positionally in that
 * order. The local type annotations decide which binding each argument gets. ParametersHolder is
 * unused.
 */
package di

import core.language.LanguageManager
import core.network.Logger
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payment.PaymentCheckoutUseCase
import payment.PaymentMapper
import payment.PaymentNavigator
import payment.PaymentRepository

object PaymentFactory : Function2<Scope, ParametersHolder, PaymentCheckoutUseCase> {
    override fun invoke(factory: Scope, parameters: ParametersHolder): PaymentCheckoutUseCase {
        val repository: PaymentRepository = factory.get()
        val languageManager: LanguageManager = factory.get()
        val navigator: PaymentNavigator = factory.get()
        val logger: Logger = factory.get()
        val mapper: PaymentMapper = factory.get()
        return PaymentCheckoutUseCase(repository, languageManager, navigator, logger, mapper)
    }
}
