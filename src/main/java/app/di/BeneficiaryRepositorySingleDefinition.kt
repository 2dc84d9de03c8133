/*
 * Builds a BeneficiaryRepositoryImpl for Koin from two dependencies resolved out of the given
 * scope; the parameters holder is ignored.
 */
package app.di

import app.beneficiary.BeneficiaryRepositoryImpl
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Beneficiary Data source */
internal object BeneficiaryRepositorySingleDefinition :
        Function2<Scope, ParametersHolder, BeneficiaryRepositoryImpl> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): BeneficiaryRepositoryImpl {
                // Each get() infers its type from the constructor parameter it fills, so both
                // types must be bound.
                return BeneficiaryRepositoryImpl(scope.get(), scope.get())
        }
}
