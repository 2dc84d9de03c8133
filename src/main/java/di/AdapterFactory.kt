/*
 * Koin factory function: resolves an AdapterRepository from the given scope and wraps it in a new
 * AdapterModel; the parameters holder is not read.
 */
package di

import adapter.AdapterModel
import adapter.AdapterRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AdapterFactory : Function2<Scope, ParametersHolder, AdapterModel> {
    override fun invoke(factory: Scope, parameters: ParametersHolder): AdapterModel {
        val repository: AdapterRepository = factory.get()
        return AdapterModel(repository)
    }
}
