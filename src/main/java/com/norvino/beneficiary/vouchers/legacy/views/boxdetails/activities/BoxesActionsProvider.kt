/*
 * Fetches BoxesActions from the Koin container of the given component on every call, passing the
 * optional qualifier and parameters; whether a call returns a shared or a new instance depends on
 * the Koin definition.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.content.ComponentCallbacks
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BoxesActionsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?) : () -> BoxesActions {
    override fun invoke(): BoxesActions =
        callbacks.getKoin().get(BoxesActions::class,
            qualifier,
            parameters)
}
