/*
 * Copies each error emitted by the view model's errorFlow into the error field of its state and
 * leaves the other fields unchanged.
 */
package io

import kotlinx.coroutines.flow.update

internal class CollectErrorFlowCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        // run returns only once errorFlow completes.
        viewModel.errorFlow.collect { error ->
            viewModel.mutableState.update { currentState ->
                currentState.copy(
                    error = error,
                )
            }
        }
    }
}
