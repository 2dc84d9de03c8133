/*
 * Registers a box's voucher with the voucher API and mirrors the outcome in the store and in
 * analytics. invoke pairs the box id with the confirmation code held in the state's tempBox,
 * dispatches the loading and register start actions, then subscribes to the request. The callbacks
 * dispatch the end actions, log, and send a success or fail tracking event tagged with the source
 * screen.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.VoucherRegister
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.logRegisterBoxFailAction
import com.norvino.smartboxbeneficiary.extensions.logRegisterBoxSuccessAction
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import io.reactivex.rxkotlin.subscribeBy
import tw.geothings.rekotlin.StoreType

private const val TAG = "BoxesActions"

/**
 * typeOfSourceScreen is used only to derive the tracking source passed with each analytics event.
 */
class RegisterBoxAction(private val box: Box,
                        private val typeOfSourceScreen: Int
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {

    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        // tempBox must be set before this runs or the !! throws; its confirmation code is sent,
        // not a field of the given box.
        val productRegister = VoucherRegister(box.id, state.boxes.tempBox!!.voucherConfirmationCode)

        store.dispatch(GlobalActions.LoadingStart)
        // Dispatched before the request starts, so reducers see it before RegisterBoxEnd from
        // either callback.
        store.dispatch(BoxesActions.RegisterBoxStart(box.id))
        // On failure the current box is replaced by one whose id is the voucher code and whose
        // status is FAILED, then RegisterBoxEnd carries the error; on success tempBox is cleared
        // only after RegisterBoxEnd(box).
        VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)).registerVoucherAsync(productRegister).subscribeBy(
                onError = {
                    val error = AppErrorFactory.from(it, R.string.error_title_voucher_code)
                    store.dispatch(GlobalActions.SetError(error))
                    store.dispatch(BoxesActions.UpdateCurrentBox(
                            Box(
                                    id = box.voucherCode,
                                    status = Box.Status.FAILED,
                                    error = error
                            )))
                    store.dispatch(BoxesActions.RegisterBoxEnd(error = error))
                    Log.i(TAG, "Box registration failed for box code $box.")
                    TrackingManager.logRegisterBoxFailAction(Utils.getTrackingSource(typeOfSourceScreen), box.productId, box.voucherCode)
                },
                onComplete = {
                    store.dispatch(BoxesActions.RegisterBoxEnd(box))
                    store.dispatch(BoxesActions.ClearTempBox)
                    Log.i(TAG, "Box registration successful for box code $box.")
                    TrackingManager.logRegisterBoxSuccessAction(Utils.getTrackingSource(typeOfSourceScreen), box.productId, box.voucherCode)
                }
        )
        // Nothing? admits only null; the outcome reaches the store through the callbacks.
        return null
    }
}
