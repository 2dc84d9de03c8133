/*
 * Defines the UI events the registration confirmation screen dispatches: voucher authentication
 * and registration results, API errors, retry and dismiss requests, connectivity changes, and
 * whether the entered confirmation code can be processed.
 */
package com.norvino.beneficiary.booking.register.confirmation

import events.UiEvent
import errors.ApiError
import model.ErrorMessage

sealed class ConfirmationEvent : UiEvent {
    data class OnVoucherAuthenticated(val voucherDetails: ErrorMessage) : ConfirmationEvent()
    data class OnVoucherRegistered(val voucherDetails: ErrorMessage) : ConfirmationEvent()
    data class OnError(val error: ApiError) : ConfirmationEvent()
    object OnRetryRequested: ConfirmationEvent()
    object OnDismissRequested: ConfirmationEvent()
    data class OnNetworkStateChanged(val hasConnection: Boolean) : ConfirmationEvent()
    data class OnCanProcessConfirmationVoucher(val canProcess: Boolean) : ConfirmationEvent()
}
