/*
 * Fetches cross-sell data for the activity's id. It then builds a cross-sell for the option,
 * coordinates and merchant code, tracks it with the banner tracker and sets loading to false.
 */
package io

import activities.MapActivity
import androidx.lifecycle.viewModelScope
import crosssell.CrossSellOption
import kotlinx.coroutines.launch
import location.Coordinates

internal class CrossSellSeeMoreCoroutine(
    private val viewModel: VouchersListViewModel,
    private val activity: MapActivity,
    private val option: CrossSellOption,
    private val coordinates: Coordinates,
    private val code: String,
) {
    suspend fun run() {
        viewModel.crossSellRepository.fetch(activity.id)
        // launch returns at once, so run finishes after the fetch and does not wait for the build
        // or the tracking.
        viewModel.viewModelScope.launch {
            val crossSell = viewModel.buildCrossSell(
                option = option,
                coordinates = coordinates,
                topMerchantCode = code,
                itemCategory = viewModel.state.value.crossSell.selection?.category?.code.orEmpty(),
            )
            // The third tracker argument keeps its default value.
            viewModel.bannerTracker.track(crossSell, true, reference = activity.selection?.offer?.reference)
            viewModel.loadingController.setLoading(false)
        }
    }
}
