// Stand-in for the app's backend (local replacement server): deleting an account, asked for by
// the settings' account deletion (services.AccountDeletionService), over the same accounts,
// tokens and vouchers as the program's calls.
package stubs.backend

/**
 * Deletes [user]'s account: its tokens and its credentials stop working, its vouchers are
 * registered to no one (another account may register them), and its favourites and push
 * subscriptions go with it.
 */
fun Backend.deleteAccount(user: String) {
    accounts.remove(user)
    tokens.values.removeAll { it == user }
    vouchers.values.filter { it.owner == user }.forEach { it.owner = null }
    favourites.keys.removeAll { it.first == user }
    subscriptions.values.removeAll { it.email == user }
}
