/*
 * Koin definition, declared as a class, that builds an AttestationServiceImpl from the Context,
 * the featuretoggle AuthRepository (imported under the alias FeatureToggle), the nonce API and the
 * legacy Logger.
 */
package app.di

import android.content.Context
import app.attestation.AttestationServiceImpl
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import featuretoggle.AuthRepository as FeatureToggle
import nonce.NonceApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PreferencesStoreProvider : Function2<Scope, ParametersHolder, AttestationServiceImpl> {
    /**
     * Each call constructs a new service, resolving its four dependencies in the order written.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AttestationServiceImpl {
        // Returns an AttestationServiceImpl.
        return AttestationServiceImpl(
            context = scope.get<Context>(),
            featureToggle = scope.get<FeatureToggle>(),
            nonceApi = scope.get<NonceApi>(),
            logger = scope.get<Logger>(),
        )
    }
}
