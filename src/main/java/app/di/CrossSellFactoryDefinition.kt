/*
 * Creates a CrossSellService for Koin, supplying its session store from the scope passed to invoke
 * and ignoring any runtime parameters.
 */
package app.di

import app.services.CrossSellService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CrossSellFactoryDefinition : Function2<Scope, ParametersHolder, CrossSellService> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): CrossSellService {
                return CrossSellService(sessionStore = scope.get())
        }
}
