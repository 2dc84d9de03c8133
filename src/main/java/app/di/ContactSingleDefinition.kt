/*
 * Creates a ContactPreferencesStore for Koin, passing it a single dependency resolved from the
 * given scope; the parameters holder goes unused.
 */
package app.di

import app.contact.ContactPreferencesStore
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ContactSingleDefinition :
        Function2<Scope, ParametersHolder, ContactPreferencesStore> {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ContactPreferencesStore {
                return ContactPreferencesStore(scope.get())
        }
}
