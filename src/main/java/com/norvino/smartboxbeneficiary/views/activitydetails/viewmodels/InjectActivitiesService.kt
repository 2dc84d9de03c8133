/*
 * A deferred lookup that resolves ActivitiesService from the given Koin scope on each call, using
 * the stored qualifier and parameters, and returns it typed as Any.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class InjectActivitiesService(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any {
    override fun invoke(): Any = scope.get(ActivitiesService::class, qualifier, parameters)
}
