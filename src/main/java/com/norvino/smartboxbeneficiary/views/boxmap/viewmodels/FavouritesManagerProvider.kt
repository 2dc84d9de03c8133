/*
 * Resolves the favourites manager from the given Koin scope with the stored qualifier and
 * parameters each time it is invoked, so the lookup happens at call time and not at construction.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class FavouritesManagerProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
): () -> IFavouritesManager{
    override fun invoke(): IFavouritesManager {
        return scope.get(IFavouritesManager::class, qualifier, parameters)
    }
}
