/*
 * Overrides the hooks of the shared voucher-registration base view model so that each one wraps
 * its input in the matching ConfirmationEvent and dispatches it with the current state. It also
 * chooses the analytics tracking action for a scan success or failure from two inputs: the
 * register mode held here and the retail-mode flag passed in. The register mode starts as
 * AUTOMATIC and changes only through setRegisterMode, so that call must come before a scan result
 * is reported if the MANUAL actions are wanted.
 */
package com.norvino.beneficiary.booking.register.confirmation

import android.app.Application
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions as RegisterScanStatus
import com.norvino.beneficiary.booking.register.BaseVoucherRegisterViewModel
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import di.DispatcherProvider
import errors.ApiError
import model.ErrorMessage
import model.Product

class RegisterConfirmationViewModel(
    application: Application,
    dispatcherProvider: DispatcherProvider
) : BaseVoucherRegisterViewModel<ConfirmationEvent>(application, dispatcherProvider) {

    /**
     * Read by both status methods; no other code in this class writes it except setRegisterMode.
     */
    private var registerMode = VoucherRegisterModeLegacy.AUTOMATIC

    /**
     * Example: with registerMode set to MANUAL and isInRetailMode true, the result is
     * RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED, while AUTOMATIC with isInRetailMode false gives
     * BARCODE_SCAN_FAILED.
     */
    override fun scanFailureStatus(isInRetailMode: Boolean): RegisterScanStatus =
        when (registerMode) {
            VoucherRegisterModeLegacy.AUTOMATIC ->
                if (isInRetailMode) RegisterScanStatus.RETAIL_ASS_BOX_SCAN_FAILED
                else RegisterScanStatus.BARCODE_SCAN_FAILED

            VoucherRegisterModeLegacy.MANUAL ->
                if (isInRetailMode) RegisterScanStatus.RETAIL_ASS_MANUAL_BOX_ENTRY_FAILED
                else RegisterScanStatus.CODE_ENTRY_FAILED
        }

    /**
     * Mirrors scanFailureStatus with the same mode and retail split, so a given mode and flag
     * always pair one failure action with one success action, for example AUTOMATIC in retail mode
     * gives RETAIL_ASS_BOX_SCAN_SUCCESS.
     */
    override fun scanSuccessStatus(isInRetailMode: Boolean): RegisterScanStatus =
        when (registerMode) {
            VoucherRegisterModeLegacy.AUTOMATIC ->
                if (isInRetailMode) RegisterScanStatus.RETAIL_ASS_BOX_SCAN_SUCCESS
                else RegisterScanStatus.BARCODE_SCAN_COMPLETED

            VoucherRegisterModeLegacy.MANUAL ->
                if (isInRetailMode) RegisterScanStatus.RETAIL_ASS_MANUAL_BOX_ENTRY_SUCCESS
                else RegisterScanStatus.CODE_ENTRY_COMPLETED
        }

    /**
     * None of the event overrides changes registerMode or inspects the state; each only forwards
     * its argument.
     */
    override fun onError(error: ApiError) {
        dispatch(currentState(), ConfirmationEvent.OnError(error))
    }

    override fun onRetryRequested() {
        dispatch(currentState(), ConfirmationEvent.OnRetryRequested)
    }

    override fun onDismissRequested() {
        dispatch(currentState(), ConfirmationEvent.OnDismissRequested)
    }

    override fun onNetworkStateChanged(hasConnection: Boolean) {
        dispatch(currentState(), ConfirmationEvent.OnNetworkStateChanged(hasConnection))
    }

    /**
     * The product argument is accepted to match the override but is not passed on; only the
     * voucher details reach the event.
     */
    override fun onVoucherAuthenticated(
        voucherDetails: ErrorMessage,
        product: model.Product
    ) {
        dispatch(
            currentState(),
            ConfirmationEvent.OnVoucherAuthenticated(voucherDetails)
        )
    }

    override fun onVoucherRegistered(voucherDetails: ErrorMessage) {
        dispatch(
            currentState(),
            ConfirmationEvent.OnVoucherRegistered(voucherDetails)
        )
    }

    fun onConfirmationCodeEntered(confirmationCode: String) {
        // True only when the code is exactly three characters long: "12" gives false.
        val canProcessVoucher = confirmationCode.length == 3
        // Dispatches on every call, even when the result is the same as the previous one.
        dispatch(currentState(), ConfirmationEvent.OnCanProcessConfirmationVoucher(canProcessVoucher))
    }

    fun setRegisterMode(mode: VoucherRegisterModeLegacy) {
        registerMode = mode
    }
}
