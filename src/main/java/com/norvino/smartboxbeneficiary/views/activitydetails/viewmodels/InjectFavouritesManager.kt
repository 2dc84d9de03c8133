/*
 * A deferred lookup that resolves IFavouritesManager from the given Koin scope on each call, using
 * the stored qualifier and parameters, and returns it typed as Any.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class InjectFavouritesManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any {
    override fun invoke(): Any = scope.get(IFavouritesManager::class, qualifier, parameters)
}
