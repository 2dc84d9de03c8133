/*
 * Sends a voucher redemption for the current box and experience to the voucher API and reports
 * progress to the store through dispatches. invoke builds a VoucherRedeem from the state,
 * dispatches the loading and redeem start actions, then subscribes to the request, whose callbacks
 * dispatch the matching end actions later. The box given to the constructor is only echoed back in
 * RedeemVoucherEnd, while the redeemed box id comes from the state's current box.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.PartnerRedeem
import com.norvino.smartboxbeneficiary.api.model.VoucherRedeem
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.R
import io.reactivex.rxkotlin.subscribeBy
import tw.geothings.rekotlin.StoreType

private const val TAG = "BoxesActions"

class RedeemVoucherAction(private val activity: Activity?,
                          private val box: Box
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {

    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        val date = org.threeten.bp.LocalDateTime.now()
        // A missing activity or partner does not fail; the partner id is then sent as an empty
        // string.
        val partnerRedeem = PartnerRedeem(activity?.partner?.id ?: "")
        // Throws unless an experience index is set, so an experience must be selected before this
        // action runs.
        val experienceRedeem = ExperienceRedeem(state.boxes.currentExperienceIndex!!.toString())
        val redeemVoucher = VoucherRedeem(state.boxes.getCurrentBox()!!.id, date, partnerRedeem, experienceRedeem)

        // Both start actions are dispatched before the request is made, so reducers see them
        // before either callback's end action.
        store.dispatch(GlobalActions.LoadingStart)
        store.dispatch(BoxesActions.RedeemVoucherStart)
        VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)).redeemVoucherAsync(redeemVoucher).subscribeBy(
                onError = {
                    val error = AppErrorFactory.from(it, R.string.error_title_boxes)
                    store.dispatch(GlobalActions.SetError(error))
                    store.dispatch(BoxesActions.RedeemVoucherEnd(box, error))
                    Log.i(TAG, "Redeem voucher failed.", it)
                },
                onComplete = {
                    store.dispatch(BoxesActions.RedeemVoucherEnd(box))
                    store.dispatch(GlobalActions.LoadingEnd)
                    Log.i(TAG, "Redeem voucher successfully completed.")
                }
        )
        // Nothing? admits only null; every result reaches the store through the callbacks'
        // dispatches.
        return null
    }
}
