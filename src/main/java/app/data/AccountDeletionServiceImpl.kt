/*
 * Deletes the signed-in account with a DELETE request to the backend path "account", and clears
 * the session by sending logout to the app's store. The endpoint is read once, when the client is
 * built, and deleteAccount does not clear the session itself.
 */
package app.data

import android.content.Context
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.AccountDeletionService

/**
 * Deletes the account on the app's backend, with the bearer token of the session.
 */
class AccountDeletionServiceImpl(context: Context) :
    ApiClient(EndpointProvider.getEndpoint(context)), AccountDeletionService {

    /**
     * Runs on the IO dispatcher; any exception from the request reaches the caller, which
     * DeleteAccountViewModel turns into its error state.
     */
    override suspend fun deleteAccount() {
        withContext(Dispatchers.IO) { request<Unit>("DELETE", "account") }
    }

    override fun clearSession() {
        mainStore.dispatch(AuthenticationActions.logout())
    }
}
