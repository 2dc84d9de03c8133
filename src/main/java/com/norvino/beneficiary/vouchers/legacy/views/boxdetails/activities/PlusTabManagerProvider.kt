/*
 * Looks up a PlusTabManager in the given component's Koin container each time it is invoked, with
 * the optional qualifier and parameters; the Koin definition decides whether the instance is
 * shared.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import plus.PlusTabManager

class PlusTabManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?) : () -> PlusTabManager {
    override fun invoke(): PlusTabManager =
        callbacks.getKoin().get(PlusTabManager::class,
            qualifier,
            parameters)
}
