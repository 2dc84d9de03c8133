/*
 * Resolves a PlusTabRepository from the Koin container reached through the given component on
 * every invocation, forwarding the optional qualifier and parameters; the Koin definition decides
 * whether the instance is shared.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import plus.PlusTabRepository

class PlusTabRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?) : () -> PlusTabRepository {
    override fun invoke(): PlusTabRepository =
        callbacks.getKoin().get(PlusTabRepository::class,
            qualifier,
            parameters)
}
