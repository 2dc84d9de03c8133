package accountdeletion

import android.app.Application
import di.DispatcherProvider
import services.AccountDeletionService
import viewmodel.BaseViewModel

/**
 * Deletes the account once the user confirmed it: loading while the backend works, then success,
 * or an error when the backend refused or could not be reached.
 */
class DeleteAccountViewModel(
    application: Application,
    dispatcherProvider: DispatcherProvider,
    private val accountService: AccountDeletionService
) : BaseViewModel<DeleteAccountState>(application, dispatcherProvider) {

    suspend fun requestDeletion() {
        updateState(mutableState, DeleteAccountState.LoadingState)
        val deleted = runCatching { accountService.deleteAccount() }.isSuccess
        updateState(mutableState, if (deleted) DeleteAccountState.SuccessState else DeleteAccountState.ErrorState)
    }
}
