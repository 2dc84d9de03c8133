/*
 * Koin definition that builds a CheckoutApiImpl from product navigation, token store, CMS service,
 * remote config and a customer details data store.
 */
package app.di

import android.content.Context
import checkout.CheckoutApiImpl
import common.ProductNavigator
import common.TokenStore
import content.CmsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remoteconfig.RemoteConfigRepository

object VoucherRepositoryProvider : Function2<Scope, ParametersHolder, CheckoutApiImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CheckoutApiImpl {
        // Context is resolved first because the customer details store is obtained from it rather
        // than from the scope.
        val context = scope.get<Context>()

        return CheckoutApiImpl(
            productNavigator = scope.get<ProductNavigator>(),
            tokenStore = scope.get<TokenStore>(),
            contentService = scope.get<CmsService>(),
            remoteConfig = scope.get<RemoteConfigRepository>(),
            customerDetails = context.getCustomerDetailsDataStore(),
        )
    }
}
