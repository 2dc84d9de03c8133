/*
 * Koin definition, declared as a class, that builds a StorageAdapterImpl on top of the
 * LocalDatabase resolved from the scope.
 */
package app.di

import database.LocalDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import storage.StorageAdapterImpl

class StorageAdapterProvider : Function2<Scope, ParametersHolder, StorageAdapterImpl> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StorageAdapterImpl {
        return StorageAdapterImpl(
            database = scope.get<LocalDatabase>(),
        )
    }
}
