/*
 * Builds a BookingActivitiesRepositoryImpl for Koin from ten dependencies, each resolved from the
 * scope passed to invoke by the type of the parameter it fills.
 */
package app.di

import app.booking.activity.BookingActivitiesRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ServicesSingleDefinition : Function2<Scope, ParametersHolder, BookingActivitiesRepositoryImpl> {
        override fun invoke(
                scope: Scope,
                it: ParametersHolder
        ): BookingActivitiesRepositoryImpl {
                // Named arguments tie each get() to one parameter, so their order here does not
                // matter, but all ten types need a binding or creation fails.
                return BookingActivitiesRepositoryImpl(
                        configManager = scope.get(),
                        sessionStore = scope.get(),
                        httpClientProvider = scope.get(),
                        cmsService = scope.get(),
                        languageManager = scope.get(),
                        remoteConfig = scope.get(),
                        toggleService = scope.get(),
                        apiConfig = scope.get(),
                        firebaseRemoteConfig = scope.get(),
                        logNonFatalUseCase = scope.get()
                )
        }
}
