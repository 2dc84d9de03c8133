/*
 * Supplies a PushTokenRepository to Koin as PushTokenRepositoryImpl, constructed with a context
 * resolved from the scope passed to invoke; runtime parameters are unused.
 */
package app.di

import app.push.PushTokenRepository
import com.norvino.beneficiary.data.push.PushTokenRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PushFactoryDefinition : Function2<Scope, ParametersHolder, PushTokenRepository> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): PushTokenRepository {
                return PushTokenRepositoryImpl(context = scope.get())
        }
}
