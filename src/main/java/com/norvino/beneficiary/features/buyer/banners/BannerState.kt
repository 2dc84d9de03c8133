/*
 * Two UI states for a banner: no banner, or a loaded BannerModel.
 */
package com.norvino.beneficiary.features.buyer.banners

import events.UiEvent
import banners.BannerModel

sealed class BannerState : UiEvent {
    object Empty : BannerState()
    data class OnSuccess(val ribbon: BannerModel) : BannerState()
}
