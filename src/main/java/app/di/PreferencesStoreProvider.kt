package app.di

import android.content.Context
import app.attestation.AttestationServiceImpl
import auth.AuthRepository
import common.FeatureToggle
import logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PreferencesStoreProvider : Function2<Scope, ParametersHolder, AttestationServiceImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AttestationServiceImpl {
        // Returns an AttestationServiceImpl. The Logger here is logging.Logger, not the
        // common.Logger that ConfigProvider builds.
        return AttestationServiceImpl(
            context = scope.get<Context>(),
            authRepository = scope.get<AuthRepository>(),
            featureToggle = scope.get<FeatureToggle>(),
            logger = scope.get<Logger>(),
        )
    }
}
