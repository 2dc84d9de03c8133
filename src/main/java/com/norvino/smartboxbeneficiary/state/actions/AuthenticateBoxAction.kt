/*
 * Builds a voucher authentication request and turns its asynchronous result into store actions.
 * The payload takes the brand from remote configuration and the country from LanguageManager, and
 * the lowercased language is sent beside it. The store invokes this function with the current
 * state; it dispatches LoadingStart, then sends the request through VoucherApi. On failure it
 * dispatches SetError and a FAILED box; on success it maps the voucher's product into a Box and
 * dispatches it as the current box. Tracking is logged only when the matching TrackingActions is
 * non-null, and the retail URN is added when the given state is in retail mode.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.VoucherAuthenticate
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.logAuthenticateBoxAction
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.models.toBoxStatus
import com.norvino.smartboxbeneficiary.extensions.models.toType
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

/**
 * Authenticates the voucher code and publishes the resulting box as current box.
 */
internal class AuthenticateBoxAction(
        private val voucherCode: String,
        private val voucherConfirmationCode: String,
        private val errorTitle: Int,
        private val failAction: TrackingActions?,
        private val successAction: TrackingActions?
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
  /**
   * Nothing? admits only null, so the method can only return null; all real results reach the
   * store later from the subscription callbacks.
   */
  override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
    val brand = FirebaseRemoteConfiguration.brand
    val country = LanguageManager.location
    // The language is not part of the VoucherAuthenticate payload and is passed as a separate
    // argument to authenticateVoucherAsync.
    val language = LanguageManager.language.toLowerCase()
    val payload = VoucherAuthenticate(
        id = voucherCode,
        brand = brand,
        country = country,
        confirmationCode = voucherConfirmationCode
    )
    Log.d("BoxesActions", "authenticateBox payload($payload) language($language)")

    // LoadingStart is dispatched before the request starts, so it always precedes whichever
    // callback fires.
    store.dispatch(GlobalActions.LoadingStart)
    // The endpoint is resolved again on each invocation. On error, AppErrorFactory builds the
    // error with errorTitle, and the failed box carries only the voucher code, FAILED status and
    // that error. On success, a null product leaves description, productId, isReservable and name
    // null, sets type to NON_STAY and images to an empty list. Status always comes from
    // voucher.status via toBoxStatus. The box goes through BoxesActions.onRetailMode before
    // UpdateCurrentBox is dispatched.
    VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
        .authenticateVoucherAsync(payload, language)
        .subscribeBy(
            // If we receive an error, show error feedback to user
            onError = { throwable ->
              val error = AppErrorFactory.from(throwable, errorTitle)
              val failedBox =
                  Box(id = voucherCode, status = Box.Status.FAILED, error = error)

              // Fire tracking event if a tracking action was given
              if (failAction != null) {
                // Retail mode and the URN are read from the state passed to invoke, not from the
                // store when the response arrives.
                if (!state.authentication.isRetailMode) {
                  TrackingManager.logAuthenticateBoxAction(
                      voucherCode = voucherCode,
                      message = error.message,
                      action = failAction)
                } else {
                  // In retail mode a null retailUrn is replaced by an empty string for the failure
                  // event.
                  TrackingManager.logAuthenticateBoxAction(
                      voucherCode = voucherCode,
                      message = error.message,
                      urn = state.authentication.retailUrn ?: "",
                      action = failAction)
                }
              }

              store.dispatch(GlobalActions.SetError(error))
              store.dispatch(BoxesActions.UpdateCurrentBox(failedBox))

              Log.i(
                  "BoxesActions",
                  "Box voucher authentication failed for voucher code $voucherCode.", error)
            },

            // Upon successful request, publish the box
            onSuccess = { voucher ->
              val validUntil = voucher.expirationDate
              val description = voucher.product?.description
              val id = voucher.product?.id
              val isExchangeable = voucher.product?.isReservable
              val vouchers = voucher.product?.toType() ?: Box.Type.NON_STAY
              val title = voucher.product?.name
              val status = voucher.status.toBoxStatus()
              val images = voucher.product?.images?.map { image -> ItemImage(image.url) } ?: emptyList()

              val updatedBox = Box(
                  id = voucherCode,
                  voucherConfirmationCode = voucherConfirmationCode,
                  expirationDate = validUntil,
                  description = description,
                  productId = id,
                  isReservable = isExchangeable,
                  type = vouchers,
                  name = title,
                  status = status,
                  images = images)

              // Fire tracking event if a tracking action was given
              if (successAction != null) {
                if (!state.authentication.isRetailMode) {
                  TrackingManager.logAuthenticateBoxAction(
                      productId = voucher.product?.id,
                      voucherCode = voucherCode,
                      action = successAction)
                } else {
                  // Unlike the failure branch, retailUrn is passed as it is here, so it may be
                  // null.
                  TrackingManager.logAuthenticateBoxAction(
                      productId = voucher.product?.id,
                      voucherCode = voucherCode,
                      urn = state.authentication.retailUrn,
                      action = successAction)
                }
              }

              // Let retail mode handle the authenticated box before it is published
              BoxesActions.onRetailMode(state, updatedBox)

              store.dispatch(BoxesActions.UpdateCurrentBox(updatedBox))

              Log.i("BoxesActions", "Box voucher authentication successful for voucher code $voucherCode.")
            })
    return null
  }
}
