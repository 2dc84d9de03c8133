/*
 * Koin factory for ProductOptionsUseCase: resolves LanguageManager and ProductRepository from the
 * scope and passes them in that order to the constructor. The parameters holder is not read.
 */
package di

import booking.product.ProductOptionsUseCase
import booking.product.ProductRepository
import core.language.LanguageManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigFactory : Function2<Scope, ParametersHolder, ProductOptionsUseCase>{
    override fun invoke(factory: Scope, parameters: ParametersHolder): ProductOptionsUseCase {
        val languageManager: LanguageManager = factory.get()
        val repository: ProductRepository = factory.get()
        return ProductOptionsUseCase(languageManager, repository)
    }
}
