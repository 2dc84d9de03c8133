/*
 * Supplies a PushTokenProvider to Koin as PushTokenProviderImpl, constructed with a context
 * resolved from the given scope; runtime parameters are not read.
 */
package app.di

import app.push.PushTokenProvider
import com.norvino.beneficiary.data.push.PushTokenProviderImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PushTokenFactoryDefinition : Function2<Scope, ParametersHolder, PushTokenProvider> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): PushTokenProvider {
                return PushTokenProviderImpl(context = scope.get())
        }
}
