/*
 * Copies each loading value emitted by the view model's loadingFlow into the loading field of its
 * state and leaves the other fields unchanged.
 */
package io

import kotlinx.coroutines.flow.update

internal class CollectLoadingFlowCoroutine(
    private val viewModel: VouchersListViewModel,
) {
    suspend fun run() {
        // run returns only once loadingFlow completes.
        viewModel.loadingFlow.collect { loading ->
            viewModel.mutableState.update { currentState ->
                currentState.copy(
                    loading = loading,
                )
            }
        }
    }
}
