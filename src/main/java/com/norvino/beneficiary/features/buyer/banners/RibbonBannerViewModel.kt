/*
 * Loads the ribbon banner on the IO dispatcher and turns the result into a BannerState.
 */
package com.norvino.beneficiary.features.buyer.banners

import android.app.Application
import di.DispatcherProvider
import kotlinx.coroutines.withContext
import usecase.GetRibbonBannerUseCase
import viewmodel.BaseViewModel

class RibbonBannerViewModel(
    application: Application,
    dispatcherProvider: DispatcherProvider,
    private val getRibbonBannerUseCase: GetRibbonBannerUseCase
) : BaseViewModel<BannerState>(application, dispatcherProvider) {

    /**
     * forceRefresh goes straight to the use case; the fragment passes false when its view is
     * created and true on reload.
     */
    fun fetchBannerInfo(forceRefresh: Boolean) {
        launch {
            val ribbon = withContext(ioDispatcher) {
                getRibbonBannerUseCase(forceRefresh)
            }

            // A null result maps to Empty instead of being dropped, so a missing banner still
            // produces a new state.
            val state = if (ribbon != null) {
                BannerState.OnSuccess(ribbon)
            } else {
                BannerState.Empty
            }

            updateState(mutableState, state)
        }
    }
}
