/*
 * Store action that looks up the product behind a voucher code and turns it into the current box.
 * It dispatches a loading start, requests the product with the configured brand, location and
 * language, builds a Box, dispatches it as the current box and starts preloading its main image.
 * On success it runs retail-mode handling, ends loading and may log tracking. On failure it
 * dispatches an error built from the throwable and may log tracking. The method itself returns
 * null at once, while the request finishes asynchronously.
 */
package com.norvino.smartboxbeneficiary.state.actions

import android.content.Context

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.logRetrieveBoxSummaryAction
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.rxkotlin.subscribeBy

import tw.geothings.rekotlin.StoreType

internal class RetrieveBoxSummary(
        private val voucherCode: String,
        private val context: Context,
        private val failAction: TrackingActions?,
        private val successAction: TrackingActions?) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {

    override operator fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {

        val brand = FirebaseRemoteConfiguration.brand
        val location = LanguageManager.location
        val language = LanguageManager.language.toLowerCase()
        // Set inside map and read later in doOnSuccess and onSuccess. Those only run after map has
        // succeeded, so the variable is assigned by then, and onError never reads it.
        lateinit var box: Box
        // Dispatched before the request, so it precedes both the result dispatch and the error
        // dispatch.
        store.dispatch(GlobalActions.LoadingStart)
        VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                .getProductFromVoucherAsync(voucherCode, brand, location, language)
                .map {
                    // A null image array from the API yields a box with an empty image list.
                    val images = it.images ?: emptyArray()
                    // isReservable is nullable, so only true gives STAY, while false or null gives
                    // NON_STAY.
                    Box(
                            id = voucherCode,
                            // The voucher number alone is known: the box waits for its confirmation code
                            status = Box.Status.LOADED,
                            type = if (it.isReservable == true) Box.Type.STAY else Box.Type.NON_STAY,
                            productId = it.id,
                            name = it.name,
                            description = it.description,
                            isReservable = it.isReservable,
                            images = images.map { image -> ItemImage(image.url) }
                    ).let {
                        // let returns Unit here, so the Single carries no Box downstream. The box
                        // reaches the rest of the chain only through this store dispatch and the
                        // box variable.
                        store.dispatch(BoxesActions.UpdateCurrentBox(it))
                        box = it
                    }
                }
                .doOnSuccess {
                    BoxesActions.preloadBoxMainImage(box, context).subscribe()
            }.subscribeBy(onError = { error ->
                        val appError = AppErrorFactory.from(error, R.string.error_title_voucher_code)
                        failAction?.also {
                            // Failure tracking runs only when failAction is given, and retail mode
                            // adds the retail URN to the log.
                            if (!state.authentication.isRetailMode) {
                                TrackingManager.logRetrieveBoxSummaryAction(voucherCode = voucherCode, message = appError.message, action = it) } else {
                                TrackingManager.logRetrieveBoxSummaryAction(voucherCode = voucherCode, message = appError.message, urn = state.authentication.retailUrn, action = it)
                            }
                        }
                        store.dispatch(GlobalActions.SetError(appError))
                        Log.i("BoxesActions", "Box summary retrieval failed for voucher code $voucherCode.", appError)
                    }, onSuccess = {
                BoxesActions.onRetailMode(state, box)
                store.dispatch(GlobalActions.LoadingEnd)
                successAction?.also {
                    // Success tracking is logged only in retail mode and only when successAction
                    // is given.
                    if (state.authentication.isRetailMode) {
                        TrackingManager.logRetrieveBoxSummaryAction(box.productId ?: "",voucherCode, urn = state.authentication.retailUrn, action = it)
                    }
                }
                Log.i("BoxesActions", "Box summary successfully retrieved for voucher code $voucherCode.")
            })
        return null
    }
}
