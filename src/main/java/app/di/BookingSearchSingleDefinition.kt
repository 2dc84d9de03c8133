/*
 * Builds a BookingSearchDataSource for Koin from one dependency resolved out of the scope; no
 * runtime parameters are read.
 */
package app.di

import com.norvino.beneficiary.data.booking.search.BookingSearchDataSource
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Booking Data source */
internal object BookingSearchSingleDefinition :
        Function2<Scope, ParametersHolder, BookingSearchDataSource> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): BookingSearchDataSource {
                // The argument's type comes from the constructor, so it must be bound in the
                // scope.
                return BookingSearchDataSource(scope.get())
        }
}
