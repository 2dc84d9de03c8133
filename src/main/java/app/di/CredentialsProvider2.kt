/*
 * Koin definition that builds the devtools CredentialsProvider from the Android Context and
 * FeatureFlags resolved from the scope, so a Context definition must be registered.
 */
package app.di

import android.content.Context
import com.norvino.beneficiary.data.devtools.CredentialsProvider
import flags.FeatureFlags
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CredentialsProvider2 : Function2<Scope, ParametersHolder, CredentialsProvider> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CredentialsProvider {
        return CredentialsProvider(
            context = scope.get<Context>(),
            featureFlags = scope.get<FeatureFlags>(),
        )
    }
}
