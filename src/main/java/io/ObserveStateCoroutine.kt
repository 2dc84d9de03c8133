/*
 * Waits until the view model is ready, then copies each item from its itemFlow into the item field
 * of its state.
 */
package io

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal class ObserveStateCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        viewModel.awaitReady()

        // With collectLatest, a newer item cancels the handling of the previous item if that
        // handling is still running.
        viewModel.itemFlow().collectLatest { item ->
            viewModel.mutableState.update { currentState ->
                currentState.copy(
                    item = item,
                )
            }
        }
    }
}
