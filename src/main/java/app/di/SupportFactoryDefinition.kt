/*
 * Supplies a SupportProvider to Koin as a new SupportModule, which takes no dependencies, so
 * neither the scope nor the parameters are read.
 */
package app.di

import app.push.SupportProvider
import app.support.SupportModule
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SupportFactoryDefinition : Function2<Scope, ParametersHolder, SupportProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SupportProvider {
                return SupportModule()
        }
}
