/*
 * Koin definition that builds ContentActions from the action dispatcher, remote config, contact
 * repository and language manager resolved from the calling scope.
 */
package app.di

import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.ContentActions
import contacts.ContactRepository
import dispatcher.ActionDispatcher
import language.LanguageManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import remoteconfig.RemoteConfigRepository

/**
 * Creates the ContentActions instance.
 */
object ContentActionsProvider : Function2<Scope, ParametersHolder, ContentActions> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ContentActions {
        // Each call makes a new ContentActions; a missing definition for any of the four makes
        // scope.get throw.
        return ContentActions(
            dispatch = scope.get<ActionDispatcher>(),
            config = scope.get<RemoteConfigRepository>(),
            contactRepository = scope.get<ContactRepository>(),
            languageManager = scope.get<LanguageManager>(),
        )
    }
}
