package com.norvino.beneficiary.features.buyer.banners

import di.UiEvent
import model.BannerModel

/**
 * Empty means there is no ribbon to show. OnSuccess carries the ribbon to bind.
 */
sealed class BannerState : UiEvent {
    object Empty : BannerState()
    data class OnSuccess(val ribbon: BannerModel) : BannerState()
}
