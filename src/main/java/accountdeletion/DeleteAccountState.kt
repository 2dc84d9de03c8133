package accountdeletion

/**
 * Where the deletion of the account stands once it was asked for.
 */
sealed class DeleteAccountState {
    object LoadingState : DeleteAccountState()
    object ErrorState : DeleteAccountState()
    object SuccessState : DeleteAccountState()
}
