/*
 * Koin definition that builds the OrderRepository as an OrderRepositoryImpl from remote config and
 * the order API.
 */
package app.di

import domain.OrderRepository
import domain.OrderRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remote.OrderApi
import remoteconfig.RemoteConfigRepository

object OrderRepositoryProvider : Function2<Scope, ParametersHolder, OrderRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): OrderRepository {
        // Arguments are positional, so their order must match the OrderRepositoryImpl constructor.
        return OrderRepositoryImpl(
            scope.get<RemoteConfigRepository>(),
            scope.get<OrderApi>(),
        )
    }
}
