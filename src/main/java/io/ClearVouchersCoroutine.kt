/*
 * Delegates to the view model's clearVouchers and suspends until it returns.
 */
package io

internal class ClearVouchersCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        viewModel.clearVouchers()
    }
}
