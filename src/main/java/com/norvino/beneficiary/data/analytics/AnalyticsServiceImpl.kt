package com.norvino.beneficiary.data.analytics

import androidx.lifecycle.LifecycleOwner
import com.norvino.smartboxbeneficiary.api.model.Component
import hp.ActionHandler

/**
 * Hands each screen, component and lifecycle change on to every analytics service, in the order
 * given.
 */
class AnalyticsServiceImpl(private val services: List<ActionHandler>) : ActionHandler {

    override suspend fun dispatchComponent(component: Component) = services.forEach { it.dispatchComponent(component) }

    override suspend fun dispatchName(name: String) = services.forEach { it.dispatchName(name) }

    override fun onStart(owner: LifecycleOwner) = services.forEach { it.onStart(owner) }

    override fun onStop(owner: LifecycleOwner) = services.forEach { it.onStop(owner) }
}
