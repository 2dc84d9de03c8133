/*
 * Delegates to the view model's reloadVouchers and suspends until it returns.
 */
package io

internal class ReloadVouchersCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        viewModel.reloadVouchers()
    }
}
