/*
 * Koin definition, declared as a class, that builds a PushServiceImpl from the push API,
 * ApiConfigProvider, Android Context and Logger resolved from the scope.
 */
package app.di

import com.norvino.beneficiary.data.push.PushServiceImpl
import android.content.Context
import common.ApiConfigProvider
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remote.PushApi

class PushServiceProvider : Function2<Scope, ParametersHolder, PushServiceImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PushServiceImpl {
        // The Logger resolved here is logging.Logger, not the legacy Logger that other providers
        // in this package use.
        return PushServiceImpl(
            pushApi = scope.get<PushApi>(),
            apiConfigProvider = scope.get<ApiConfigProvider>(),
            context = scope.get<Context>(),
            logger = scope.get<Logger>(),
        )
    }
}
