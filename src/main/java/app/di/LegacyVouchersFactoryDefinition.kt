/*
 * Supplies a VouchersRepository to Koin as LegacyVouchersRepositoryImpl, built from a dispatcher
 * provider, a logger and a remote config resolved from the scope.
 */
package app.di

import app.vouchers.VouchersRepository
import app.vouchers.legacy.LegacyVouchersRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LegacyVouchersFactoryDefinition : Function2<Scope, ParametersHolder, VouchersRepository> {
        override fun invoke(
                scope: Scope,
                it: ParametersHolder
        ): VouchersRepository {
                // The ParametersHolder, named it here, is never read.
                return LegacyVouchersRepositoryImpl(
                        dispatcherProvider = scope.get(),
                        logger = scope.get(),
                        firebaseRemoteConfig = scope.get()
                )
        }
}
