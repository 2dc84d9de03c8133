/*
 * Koin definition that wraps the app's default SharedPreferences in a PreferencesStoreImpl exposed
 * as PreferencesStore.
 */
package app.di

import android.content.Context
import androidx.preference.PreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import preferences.PreferencesStore
import prefs.PreferencesStoreImpl

object PreferencesProvider : Function2<Scope, ParametersHolder, PreferencesStore> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PreferencesStore {
        // Needs a Context definition in the scope; the default preferences file is looked up
        // through that context.
        val preferences = PreferenceManager.getDefaultSharedPreferences(scope.get<Context>())
        return PreferencesStoreImpl(preferences)
    }
}
