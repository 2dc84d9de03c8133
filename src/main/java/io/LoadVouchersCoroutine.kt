/*
 * Delegates to the view model's loadVouchers and suspends until it returns.
 */
package io

internal class LoadVouchersCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        viewModel.loadVouchers()
    }
}
