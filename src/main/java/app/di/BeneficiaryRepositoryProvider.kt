/*
 * Koin definition that builds the BuyProductBannerRepository from the remote config and
 * AuthRepository in the scope plus a banner config factory.
 */
package app.di

import auth.AuthRepository
import banner.BuyProductBannerRepository
import bannerconfig.BannerConfigFactory
import banners.BuyProductBannerRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remoteconfig.RemoteConfigRepository

object BeneficiaryRepositoryProvider : Function2<Scope, ParametersHolder, BuyProductBannerRepository> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): BuyProductBannerRepository {
        // The banner factory comes from calling BannerConfigFactory.create() directly rather than
        // from the scope, so no DI definition can replace it.
        return BuyProductBannerRepositoryImpl(
            remoteConfig = scope.get<RemoteConfigRepository>(),
            authRepository = scope.get<AuthRepository>(),
            bannerFactory = BannerConfigFactory.create(),
        )
    }
}
