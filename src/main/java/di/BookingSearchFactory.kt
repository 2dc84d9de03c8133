/*
 * Koin factory that builds a BookingSearch from three dependencies resolved from the scope, each
 * inferred from the constructor's parameter types; parameters are unused.
 */
package di

import booking.product.BookingSearch
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BookingSearchFactory : Function2<Scope, ParametersHolder, BookingSearch> {
    override fun invoke(factory: Scope, parameters: ParametersHolder): BookingSearch {
        return BookingSearch(factory.get(), factory.get(), factory.get())
    }
}
