/*
 * Builds a BookingDataRepositoryImpl for Koin, resolving both constructor arguments from the given
 * scope and ignoring the parameters holder.
 */
package app.di

import app.booking.data.BookingDataRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Booking Data source */
internal object BookingDataSingleDefinition :
        Function2<Scope, ParametersHolder, BookingDataRepositoryImpl> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): BookingDataRepositoryImpl {
                // Koin throws if either argument's type has no binding in the scope.
                return BookingDataRepositoryImpl(scope.get(), scope.get())
        }
}
