/*
 * Koin definition that returns a new legacy Logger on each call; it resolves nothing from the
 * scope.
 */
package app.di

import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigProvider : Function2<Scope, ParametersHolder, Logger> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Logger {
        return Logger()
    }
}
