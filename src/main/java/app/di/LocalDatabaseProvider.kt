package app.di

import android.content.Context
import database.LocalDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LocalDatabaseProvider : Function2<Scope, ParametersHolder, LocalDatabase> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): LocalDatabase {
        // The cross-sell data store comes from an extension property on Context, so Context must resolve.
        return LocalDatabase(
            crossSellDataStore = scope.get<Context>().crossSellDataStore,
        )
    }
}
