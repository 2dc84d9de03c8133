/*
 * Creates a VouchersStore for Koin from context, actionDispatcher, boxesActions and boxesEffects,
 * each resolved from the scope passed to invoke; runtime parameters are ignored.
 */
package app.di

import app.vouchers.redux.VouchersStore
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VouchersSingleDefinition : Function2<Scope, ParametersHolder, VouchersStore> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): VouchersStore {
                return VouchersStore(
                        context = scope.get(),
                        actionDispatcher = scope.get(),
                        boxesActions = scope.get(),
                        boxesEffects = scope.get()
                )
        }
}
