/*
 * Delegates to the view model's refreshVouchers and suspends until it returns.
 */
package io

internal class RefreshVouchersCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        viewModel.refreshVouchers()
    }
}
