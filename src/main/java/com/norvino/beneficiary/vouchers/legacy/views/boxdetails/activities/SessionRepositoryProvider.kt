/*
 * Resolves a SessionRepository from the given component's Koin container on each call, forwarding
 * the optional qualifier and parameters; whether every call gets the same instance depends on the
 * Koin definition.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import session.SessionRepository

class SessionRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?) : () -> SessionRepository {
    override fun invoke(): SessionRepository =
        callbacks.getKoin().get(
            SessionRepository::class,
            qualifier,
            parameters)
}
