/*
 * Koin factory that resolves ProfileRepository from the scope and returns a new GetProfileUseCase
 * around it, ignoring the parameters holder.
 */
package di

import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import profile.GetProfileUseCase
import profile.ProfileRepository

object ProfileFactory : Function2<Scope, ParametersHolder, GetProfileUseCase> {
    override fun invoke(factory: Scope, parameters: ParametersHolder): GetProfileUseCase {
        val repository: ProfileRepository = factory.get()
        return GetProfileUseCase(repository)
    }
}
