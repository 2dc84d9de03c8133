package services

/**
 * Deletes the logged-in beneficiary's account, then ends the session that used it.
 */
interface AccountDeletionService {
    /**
     * Deletes the account on the backend; throws when the backend refuses or can't be reached.
     */
    suspend fun deleteAccount()

    /**
     * Logs out as the app's own logout does: the stored credentials and the boxes go.
     */
    fun clearSession()
}
