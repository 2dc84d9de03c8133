/*
 * Koin factory that resolves BookingRepository from the scope and wraps it in a new
 * HasPreFetchRequestRunningUseCase, ignoring the parameters holder.
 */
package di

import booking.BookingRepository
import booking.HasPreFetchRequestRunningUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ContextFactory : Function2<Scope, ParametersHolder, HasPreFetchRequestRunningUseCase> {
    override fun invoke(factory: Scope, parameters: ParametersHolder): HasPreFetchRequestRunningUseCase {
        val repository: BookingRepository = factory.get()
        return HasPreFetchRequestRunningUseCase(repository)
    }
}
